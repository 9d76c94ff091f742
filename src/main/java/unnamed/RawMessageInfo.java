/*
 * Holds a message's default instance together with its encoded info string and object table. The
 * constructor decodes a flags number from the start of the info string, and isMessageSet and
 * getSyntax each test one bit of it.
 */
package unnamed;

final class RawMessageInfo implements TypeFactory {
  private final MessageLite defaultInstance;
  private final String info;
  private final Object[] objects;
  private final int flags;

  RawMessageInfo(MessageLite defaultInstance, String info, Object[] objects) {
    this.defaultInstance = defaultInstance;
    this.info = info;
    this.objects = objects;
    // A first char below 0xD800 is the whole flags value. Otherwise each char contributes its low
    // 13 bits until a char below 0xD800 ends the number. For example, chars 0xE001 then 0x0002
    // give 1 | (2 << 13) = 16385.
    char x = info.charAt(0);
    if (x < 0xD800) {
      this.flags = x;
      return;
    }
    // 55296 -> 0x D800
    int result = x & 0x1fff;
    int offset = 13;
    for (int i = 1; ; i++) {
      char c = info.charAt(i);
      if (c >= 0xD800) {
        result |= (c & 0x1fff) << offset;
        offset += 13;
      } else {
        result |= c << offset;
        break;
      }
    }
    this.flags = result;
  }

  @Override
  public boolean isMessageSet() {
    return (flags & 0x2) == 0x2;
  }

  @Override
  public MessageLite getDefaultInstance() {
    return defaultInstance;
  }

  @Override
  public ProtoSyntax getSyntax() {
    // The flags field encoded by ProtoGen:
    //
    //   - bit 0: set for proto2 syntax, clear for proto3 syntax
    //   - bit 1: messageSetWireFormat
    return (flags & 0x1) == 0x1 ? ProtoSyntax.PROTO2 : ProtoSyntax.PROTO3;
  }

  Object[] getObjects() {
    return objects;
  }

  String getInfo() {
    return info;
  }
}
