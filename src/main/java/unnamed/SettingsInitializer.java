package unnamed;

/**
 * Initializable subtype that declares no members of its own.
 */
public interface SettingsInitializer extends Initializable {
}
