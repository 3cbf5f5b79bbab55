/*
 * Holds one eagerly created, shared Random and draws signed integers from it.
 */
package app.audio.codec;

import java.util.Random;

public class RandomSource {
  
  private static RandomSource instance = new RandomSource();
    
  public static RandomSource getInstance() {
    return instance;
  }

  // --- object -------------------------------------------------------------

    
  private final Random random;
    
  private RandomSource() {
    random = new Random();
  }
  // return value between -value and value-1
  public int nextSigned(int value) {
    // For value 3, nextInt(6) gives 0..5, shifted to -3..2; nextInt throws unless 2*value is
    // positive.
    return random.nextInt(2*value)-value;
  }    
}
