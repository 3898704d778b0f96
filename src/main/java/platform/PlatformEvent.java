/*
 * Engine ids are ordinals, so inserting or reordering constants changes which event an id names.
 */
package platform;

/** The events the engine reports; each one's id is its position here. */
public enum PlatformEvent
{
    GAME_START,
    GAME_HINT_REQUEST,
    GAME_SKIP_REQUEST,
    GAME_COMPLETE;

    /** The event with the id, null for an unknown id. */
    public static PlatformEvent fromId(int id)
    {
        return id >= 0 && id < values().length ? values()[id] : null;
    }
}
