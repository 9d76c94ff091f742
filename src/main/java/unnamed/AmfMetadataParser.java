package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a script-data tag and uses only the duration entry of "onMetaData".
 */
final class AmfMetadataParser extends TagPayloadReader {

  public AmfMetadataParser(TagSink tagSink) {
    super(tagSink);
  }

  
  @Override
  protected boolean parseHeader(ByteReader data) {
    return true;
  }

  
  @Override
  protected void readTagPayload(ByteReader data, long timeUs) throws com.google.android.exoplayer.z {
    // The tag must start with a string name. Any other type throws.
    int type = data.readUnsignedByte();
    if (type != 2) { // Type 2 corresponds to string.
      throw new com.google.android.exoplayer.z();
    }
    String name = readAmfString(data);
    if (!"onMetaData".equals(name)) {
      // Not matching metadata, ignore it
      return;
    }

    type = data.readUnsignedByte();
    if (type != 8) { // Type 8 corresponds to array.
      throw new com.google.android.exoplayer.z();
    }

    HashMap<String, Object> values = readAmfEcmaArray(data);
    if (values.containsKey("duration")) {

      // The duration is a number (type 0) in seconds. For example, 12.5 becomes 12,500,000 µs.
      // Zero or negative values leave the duration unset.
      final double value = (Double) values.get("duration");

      if (value > 0.0)
        setDurationUs((long) (value * 1E06));
    }
  }

  private static HashMap<String, Object> readAmfEcmaArray(ByteReader data) {
    int count = data.readUnsignedInt();
    HashMap<String, Object> array = new HashMap<>(initialCapacity(data, count));
    for (int i = 0; i < count; i++) {
      String key = readAmfString(data);
      int valueType = data.readUnsignedByte();
      Object value = readAmfValue(data, valueType);
      array.put(key, value);
    }
    return array;
  }

  /**
   * Preallocation is capped by the bytes that remain, so a huge declared count does not reserve a
   * huge map. For example, a count of 1,000,000 with 40 bytes left gives 40. A negative count
   * gives 0.
   */
  private static int initialCapacity(ByteReader data, int count) {
    int remaining = data.data.length - data.getPosition();
    return Math.max(0, Math.min(count, remaining));
  }

  /**
   * The string has a 16-bit length prefix and is decoded with the platform default charset.
   */
  private static String readAmfString(ByteReader data) {
    int size = data.readUnsignedShort();
    int position = data.getPosition();
    data.skip(size);
    return new String(data.data, position, size);
  }

  private static Object readAmfValue(ByteReader data, int type) {
    switch (type) {
      case 0: // Type 0 corresponds to Double (number)
        return Double.longBitsToDouble(data.readLong());
      case 1: // Type 1 corresponds to Boolean
        return data.readUnsignedByte() == 1;
      case 2: // Type 2 corresponds to String
        return readAmfString(data);
      // Each property reads its key before its type, so the end marker 9 follows a key as well.
      case 3: { // Type 3 corresponds to Object
        HashMap<String, Object> childObject = new HashMap<>();
        while (true) {
          String key = readAmfString(data);
          int childType = data.readUnsignedByte();
          if (childType == 9) {
            break; // Type 9 ends the object
          }
          Object value = readAmfValue(data, childType);
          childObject.put(key, value);
        }
        return childObject;
      }
      case 8: // Type 8 corresponds to ECMA Array (object)
        return readAmfEcmaArray(data);
      // An element count is followed by typed values with no keys.
      case 10: // Type 10 is a counted list of values
        int totalItems = data.readUnsignedInt();
        List<Object> list = new ArrayList<Object>(initialCapacity(data, totalItems));
        for (int i = 0; i < totalItems; i++) {
          int itemType = data.readUnsignedByte();
          Object value = readAmfValue(data, itemType);
          list.add(value);
        }
        return list;
      case 11: // Type 11 corresponds to a date: a double of milliseconds followed by 2 skipped bytes
        Date date = new Date((long) Double.longBitsToDouble(data.readLong()));
        data.skip(2);
        return date;
      // Nothing more is read for an unknown type, and the stored value is null.
      default:
        // This will ignore the unknown types.
        return null;
    }
  }
}
