package unnamed;

/**
 * 精简版的未知字段 schema。
 */
class UnknownFieldSetLiteSchema extends UnknownFieldSchema {

  /**
   * 创建空的未知字段集合
   * @return 空的未知字段集合
   */
  @Override
  Object a() {
    return UnknownFieldSet.c();
  }

  /**
   * 取得消息的未知字段集合；若它是 UnknownFieldSet.b() 的实例，则换成新建的集合
   * @param value 消息
   * @return 未知字段集合
   */
  @Override
  Object a(Object value) {
    GeneratedMessage message = (GeneratedMessage) value;

    UnknownFieldSet unknownFields = message.c;
    // This is an identity check. The set from b() is replaced by a new set from c() and stored
    // back on the message, so later writes never go into the b() instance.
    if (unknownFields == UnknownFieldSet.b()) {
      unknownFields = UnknownFieldSet.c();
      message.c = unknownFields;
    }
    return unknownFields;
  }

  @Override
  boolean a(CodedReader reader) {
    // The reader is ignored and the result is always false.
    return false;
  }

  @Override
  Object b(Object object) {
    GeneratedMessage message = (GeneratedMessage) object;
    // Unlike a(Object), this returns message.c as is, without replacing it.
    return message.c;
  }

  /**
   * 以字段编号生成标签，把值写入未知字段集合
   * @param object 未知字段集合
   * @param fieldNumber 字段编号
   * @param value 值
   */
  @Override
  void a(Object object, int fieldNumber, ByteString value) {
    // 标签 = (字段编号 << 3) | 线型 2
    ((UnknownFieldSet) object).a((fieldNumber << 3) | 2, value);
  }

  /**
   * Field 5 gives tag (5 << 3) | 0 = 40. The ByteString variant gives (5 << 3) | 2 = 42. The long
   * is stored boxed.
   */
  @Override
  void a(Object object, int fieldNumber, long value) {
    // 标签 = (字段编号 << 3) | 线型 0
    ((UnknownFieldSet) object).a((fieldNumber << 3) | 0, Long.valueOf(value));
  }

  /**
   * 把未知字段集合放入对象中
   * @param object 当前对象
   * @param value 未知字段集合
   */
  @Override
  void a(Object object, Object value) {
    UnknownFieldSet unknownFields = (UnknownFieldSet) value;
    GeneratedMessage message = (GeneratedMessage) object;
    message.c = unknownFields;
  }

  @Override
  void c(Object object) {
    GeneratedMessage message = (GeneratedMessage) object;
    UnknownFieldSet unknownFields = message.c;
    unknownFields.a();
  }
}
