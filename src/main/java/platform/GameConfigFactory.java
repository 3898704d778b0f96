/*
 * Each call makes a new GameConfig, whose in-memory state is its own.
 */
package platform;

public class GameConfigFactory
{
    public static GameConfig create()
    {
        return new GameConfig();
    }
}
