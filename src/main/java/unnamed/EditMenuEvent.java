/*
 * Carries only the menu type code, passed unchanged to ItemEvent.
 */
package unnamed;

/**
 * A click on the editor's bottom tool menu: 1 Filter, 2 Sticker, 3 Adjust, 4 Glitch, 5 Frame,
 * 6 LightFx, 7 Text, -1 none.
 */
public class EditMenuEvent extends ItemEvent {

    public EditMenuEvent(int type) {
        super(type);
    }
}
