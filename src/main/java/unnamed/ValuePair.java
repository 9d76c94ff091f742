package unnamed;

/**
 * A key with a number, for example a sticker key with its use time.
 */
public class ValuePair extends Pair2<String, Long> {

    public ValuePair(String key, Long value) {
        super(key, value);
    }
}
