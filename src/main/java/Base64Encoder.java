/**
 * Utility class for Base64 encoding of byte arrays. 
 */
public final class Base64Encoder {

  /** Base64 alphabet. */
  private static final char[] ALPHABET = new char[64];
  
  static {
    // The four ranges cover slots 0-25, 26-51, 52-61 and 62-63, so each of the 64 slots is set
    // exactly once.
    final int upperStart = 0;
    final int lowerStart = 26;
    final int digitStart = 52;
    final int plusIndex = 62;
    final int slashIndex = 63;
    
    // Each bound is the start plus the span of its character range, so a slot maps to the
    // character at the same offset; for example, slot 27 becomes 'a' + 1 = 'b'.
    for (int i = upperStart; i <= upperStart + ('Z' - 'A'); i++) {
      ALPHABET[i] = (char) ('A' + i - upperStart);
    }
    for (int i = lowerStart; i <= lowerStart + ('z' - 'a'); i++) {
      ALPHABET[i] = (char) ('a' + i - lowerStart);
    }
    for (int i = digitStart; i <= digitStart + ('9' - '0'); i++) {
      ALPHABET[i] = (char) ('0' + i - digitStart);
    }
    ALPHABET[plusIndex] = '+';
    ALPHABET[slashIndex] = '/';
  }

  /** Maximal line length. */
  private static final int LINE_LENGTH = 76;

  /**
   * Base64-encodes the passed bytes.
   *
   * @param input the bytes to be encoded
   *
   * @return the encoded string
   */
  public static String encode(final byte[] input) {
    // Null input yields null, and an empty array yields an empty string.
    if (input == null) {
        return null;
    }

    // The length is counted in bits so that 24-bit groups (three bytes, which become four output
    // characters) can be counted; the remainder is always 0, 8 or 16.
    int dataLength = input.length * 8;

    if (dataLength == 0) {
      return "";
    }

    int lastBlockSize = dataLength % 24;
    int fullBlocks = dataLength / 24;
    // A partial trailing group still takes a full four-character block, padded with '='; for
    // example, 4 bytes give 32 bits, which is one full block plus 8 leftover bits, so 2 blocks.
    int blocksCount = (lastBlockSize != 0)
                      ? (fullBlocks + 1)
                      : fullBlocks;

    // Tests the sign bit of a byte.
    final int signMask = ~0x7f;
    final int sixBitMask = 0x3f;
    final int fourBitMask = 0xf;
    final int twoBitMask = 3;
    final int mSBShift1 = 2;
    final int mSBShift2 = 4;
    final int mSBShift3 = 6;
    // Java shifts bytes as sign-extended ints, so shifting a negative byte right copies ones into
    // its high bits; XOR with these flags clears exactly the copied ones within the low byte, and
    // the byte cast drops everything above it.
    final int mFlag = 0xc0;
    final int fFlag = 0xf0;
    final int eFlag = 0xfc;
    byte first;
    byte second;
    byte third;
    byte leastSignificantFourBits;
    byte leastSignificantTwoBits;
    byte mostSignificantSixBits;
    byte mostSignificantFourBits;
    byte mostSignificantTwoBits;

    // 76 / 4 gives 19 blocks per output line.
    int blocksInOneRow = LINE_LENGTH / 4;
    // Only the lines before the last one get a newline, and those lines hold 19 blocks each, fewer
    // than blocksCount, so the partial block never falls inside them; 19 blocks give no newline,
    // while 20 blocks give one newline and 81 characters.
    int rowsMinusOne = (blocksCount - 1) / blocksInOneRow;
    char[] result = new char[(blocksCount * 4) + rowsMinusOne];

    int resultPos = 0;
    int bufferPos = 0;
    int blocksDone = 0;

    // Each pass encodes 19 full blocks and then ends the line with a newline.
    for (int rows = 0; rows < rowsMinusOne; rows++) {
      for (int i = 0; i < blocksInOneRow; i++) {
        first = input[bufferPos++];
        second = input[bufferPos++];
        third = input[bufferPos++];
        leastSignificantFourBits = (byte) (second & fourBitMask);
        leastSignificantTwoBits = (byte) (first & twoBitMask);
        // For example, a first byte of -128 shifts to -32, whose low byte 0xE0 XOR 0xC0 is 0x20,
        // the same as 0x80 >> 2.
        mostSignificantSixBits = (byte) ((first & signMask) == 0
                                         ? first >> mSBShift1
                                         : (first >> mSBShift1) ^ mFlag);
        mostSignificantFourBits = (byte) ((second & signMask) == 0
                                          ? second >> mSBShift2
                                          : (second >> mSBShift2) ^ fFlag);
        mostSignificantTwoBits = (byte) ((third & signMask) == 0
                                         ? third >> mSBShift3
                                         : (third >> mSBShift3) ^ eFlag);
        // The 24 bits split into four 6-bit indices: the top six bits of the first byte; its low
        // two bits with the top four of the second; the second byte's low four bits with the top
        // two of the third; and the third byte's low six bits.
        result[resultPos++] = ALPHABET[mostSignificantSixBits];
        result[resultPos++] = ALPHABET[mostSignificantFourBits
                                       | (leastSignificantTwoBits << mSBShift2)];
        result[resultPos++] = ALPHABET[(leastSignificantFourBits << mSBShift1)
                                       | mostSignificantTwoBits];
        result[resultPos++] = ALPHABET[third & sixBitMask];
        blocksDone++;
      }
      result[resultPos++] = '\n';
    }
    // The remaining full blocks go on the last line, which gets no trailing newline.
    while (blocksDone < fullBlocks) {
      first = input[bufferPos++];
      second = input[bufferPos++];
      third = input[bufferPos++];
      leastSignificantFourBits = (byte) (second & fourBitMask);
      leastSignificantTwoBits = (byte) (first & twoBitMask);
      mostSignificantSixBits = (byte) ((first & signMask) == 0
                                       ? first >> mSBShift1
                                       : (first >> mSBShift1) ^ mFlag);
      mostSignificantFourBits = (byte) ((second & signMask) == 0
                                        ? second >> mSBShift2
                                        : (second >> mSBShift2) ^ fFlag);
      mostSignificantTwoBits = (byte) ((third & signMask) == 0
                                       ? third >> mSBShift3
                                       : (third >> mSBShift3) ^ eFlag);
      result[resultPos++] = ALPHABET[mostSignificantSixBits];
      result[resultPos++] = ALPHABET[mostSignificantFourBits
                                     | (leastSignificantTwoBits << mSBShift2)];
      result[resultPos++] = ALPHABET[(leastSignificantFourBits << mSBShift1)
                                     | mostSignificantTwoBits];
      result[resultPos++] = ALPHABET[third & sixBitMask];
      blocksDone++;
    }
    // Eight leftover bits make two characters, the second holding the byte's low two bits shifted
    // up over four zero bits, followed by two '=' pads.
    if (lastBlockSize == 8) {
      first = input[bufferPos];
      leastSignificantTwoBits = (byte) (first & twoBitMask);
      mostSignificantSixBits = (byte) ((first & signMask) == 0
                                       ? first >> mSBShift1
                                       : (first >> mSBShift1) ^ mFlag);
      result[resultPos++] = ALPHABET[mostSignificantSixBits];
      result[resultPos++] = ALPHABET[leastSignificantTwoBits << mSBShift2];
      result[resultPos++] = '=';
      // There is no increment here because this is the final slot of the array.
      result[resultPos] = '=';
    }
    else if (lastBlockSize == 16) {
      // Sixteen leftover bits fill three characters, the third built from the second byte's low
      // four bits over two zero bits, followed by one '=' pad.
      first = input[bufferPos];
      second = input[bufferPos + 1];
      leastSignificantFourBits = (byte) (second & fourBitMask);
      leastSignificantTwoBits = (byte) (first & twoBitMask);
      mostSignificantSixBits = (byte) ((first & signMask) == 0
                                       ? first >> mSBShift1
                                       : (first >> mSBShift1) ^ mFlag);
      mostSignificantFourBits = (byte) ((second & signMask) == 0
                                        ? second >> mSBShift2
                                        : (second >> mSBShift2) ^ fFlag);
      result[resultPos++] = ALPHABET[mostSignificantSixBits];
      result[resultPos++] = ALPHABET[mostSignificantFourBits
                                     | (leastSignificantTwoBits << mSBShift2)];
      result[resultPos++] = ALPHABET[leastSignificantFourBits << mSBShift1];
      result[resultPos] = '=';
    }

    return new String(result);
  }
}
