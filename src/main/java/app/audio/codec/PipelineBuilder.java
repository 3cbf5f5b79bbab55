package app.audio.codec;

import java.util.LinkedList;

/**
 * Constructs and assembles Audio sequences and source classes to form a
 * processing chain.
 *
 */
public class PipelineBuilder {

    private static final Object LOCK = new Object();
    // The unit from which the blocks are received.
    private SourceBase source;
    // The end of the chain, from which the blocks are drawn.
    private AbstractSourceHolder output = null;
    // The process units that are to perform signal processing.
    private final LinkedList<BaseAudioStage> processors;

    /**
     * Constructs a new PipelineBuilder.
     */
    public PipelineBuilder() {
        source = null;
        processors = new LinkedList<>();
    }

    /**
     * Sets the source entity from which to retrieve the blocks.
     *
     * @param sourceItem The source to use in signal processing.
     */
    public void setSource(SourceBase sourceItem) {
        this.source = sourceItem;
    }

    /**
     * Sets the output unit to draw the blocks from.
     *
     * @param outputItem The output unit of the chain.
     */
    public void setOutput(AbstractSourceHolder outputItem) {
        this.output = outputItem;
    }

    /**
     * Add a new processing node to the PipelineBuilder.
     *
     * Processors are added sequentially. A null processor is ignored.
     *
     * @param processor The processor to add.
     */
    public void addProcessor(BaseAudioStage processor) {
        if (processor != null) {
            processors.add(processor);
        }

    }

    /**
     * Determines if both the source and the output have been set.
     *
     * @return true if the source and the output are set, false otherwise.
     */
    public boolean isReady() {
        return output != null && source != null;
    }

    /**
     * Builds the processing chain from the added process units.
     *
     * @return The head of the chain for reading and writing, or null if the
     * source or the output is not set.
     */
    public ProcessingPipeline build() {
        if (!isReady()) {
            return null;
        }
        // This is the index of the last processor, or -1 when none was added.
        int lastIndex = processors.size() - 1;
        // The output reads from the last processor added; with no processors, getLast throws
        // NoSuchElementException, so build needs at least one.
        output.setChainLink(new ChainLink(processors.getLast()));
        // Each processor reads from the one added before it; with three processors, 2 reads from 1
        // and 1 reads from 0.
        for (int index = lastIndex, previousIndex = index - 1; index > 0; index--, previousIndex--) {
            processors.get(index)
                    .setChainLink(new ChainLink(processors.get(previousIndex)));
        }
        // Only the first processor added reads directly from the source.
        processors.getFirst()
                .setSource(source);
        connect();
        return new ProcessingPipeline(output);
    }

    /**
     * Prepares the source, each processor in the order added, and the output.
     */
    private void connect() {
        // Preparation runs from the source end to the output end, in the order data flows.
        source.prepare();
        for (BaseAudioStage processorUnit : processors) {
            processorUnit.prepare();
        }
        output.prepare();
    }
}
