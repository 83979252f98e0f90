package progress.message.crypto;

/**
 * Each cipher algorithm has to implement these four functions to provide
 * the different block cipher modes: ECB, CBC, CFB and OFB.
 */

interface CipherModes {
  
  /* ECB, encrypts or decrypts the input data block by block, every output
   * block depending only on its own input block.
   */
  public void ecb_encrypt (byte[] input, int inputSize, byte[] output, int blockSize, boolean doEncrypt);
  
  /* CBC, encrypts or decrypts the input data chaining each block with the
   * previous one, starting with the iv.
   */
  public void cbc_encrypt (byte[] input, int inputSize, int blockSize, byte[] output, int blocks, byte[] iv, boolean doEncrypt);
  
  /* CFB, 64 bit cipher feedback mode using the iv and the position in num.
   */
  public void cfb64_encrypt (byte[] input, int inputStart, int inputSize, byte[] output, int outputStart, byte[] iv, int[] num, boolean doEncrypt);
  
  /* OFB, 64 bit output feedback mode using the iv and the position in num.
   */
  public void ofb64_encrypt (byte[] input, int inputStart, int inputSize, byte[] output, int outputStart, byte[] iv, int[] num);
}
