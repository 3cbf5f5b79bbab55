/*
 * Mutable holder for a current byte value and an output value; both start at zero and change only
 * through the setters.
 */
package app.audio.codec;

class DecoderState {
	private int curByte;
        private int output = 0;

	DecoderState() {
		curByte = 0;
	}

	public int getCurByte() {
		return curByte;
	}

	public void setCurByte(int curbyte) {
		this.curByte = curbyte;
	}
        
        public int getOutput(){
            return output;
        }
        
        public void setOutput(int output){
            this.output = output;
        }
}
