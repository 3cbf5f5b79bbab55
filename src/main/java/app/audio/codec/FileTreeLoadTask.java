/*
 * Loads items from a file or directory tree into a cache storage. The load callback turns each
 * regular file into an item, and non-null items are stored. Progress is reported per file:
 * setValue for a stored item, setProgressStep for a skipped or failed one. The walk ends as soon
 * as the inherited active flag is cleared.
 */
package app.audio.codec;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.logging.Level;

public class FileTreeLoadTask<T> extends FileLoadTask<T>{

	public FileTreeLoadTask(File file, int maxFolderDepth, CacheStorage<T> storage, LoadCallback<T> loadableCallback, ProgressDisplay loadingDialog) {
		super(file, maxFolderDepth, storage, loadableCallback, loadingDialog);
	}

	@Override
	public void run() {
		loadPath(file);
	}
	
	/**
	 * A null or missing path loads nothing. A directory is walked down to maxFolderDepth, and a
	 * plain file is loaded directly.
	 */
	private void loadPath(File folder){
		if(folder!=null && folder.exists()){
			if(folder.isDirectory()){
				try {
					// No visit options are given, so symbolic links are not followed. A
					// maxFolderDepth of 1 reaches only files directly in the folder, and 0 visits
					// the folder alone.
					Files.walkFileTree(folder.toPath(), EnumSet.noneOf(FileVisitOption.class), maxFolderDepth, new FileVisitor<Path>() {

						@Override
						public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
							return active?FileVisitResult.CONTINUE:FileVisitResult.TERMINATE;
						}

						@Override
						public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
							// Directories at the depth limit arrive here rather than in
							// preVisitDirectory, and this check keeps them from being loaded as
							// items.
							if (attrs.isRegularFile()) {
								loadFile(file.toFile());
							}
							return active?FileVisitResult.CONTINUE:FileVisitResult.TERMINATE;
						}

						@Override
						public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
							if(loadingDialog!=null){
								loadingDialog.setProgressStep(1);
							}
							return active?FileVisitResult.CONTINUE:FileVisitResult.TERMINATE;
						}

						@Override
						public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
							return active?FileVisitResult.CONTINUE:FileVisitResult.TERMINATE;
						}
					});
				} catch (IOException ex) {
					// Items stored before the failure stay in storage.
					java.util.logging.Logger.getLogger(FileTreeLoadTask.class.getName()).log(Level.SEVERE, null, ex);
				}
			}else{
				loadFile(folder);
			}
		}
	}
	
	private void loadFile(File file){
		try {
			// Passes the task's root path, not the file's own parent.
			T loadable = loadableCallback.createItem(file, this.file.toPath());
			if(loadable!=null){
				storage.store(loadable);
			}
			if(this.loadingDialog!=null){
				if(loadable!=null){
					loadingDialog.setValue(1);
				}else{
					loadingDialog.setProgressStep(1);
				}
			 }
		} catch (Exception ex) {
			if(this.loadingDialog!=null){
				loadingDialog.setProgressStep(1);
			}
		}
	}
}
