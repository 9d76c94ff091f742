/*
 * Declares an empty interface that extends Initializable and adds no members.
 */
package unnamed;

public interface ConfigMarker extends Initializable
{

}
