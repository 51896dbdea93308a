/*
 * Empty abstract class with no members; nothing in it runs.
 */
package app.health.util;

public abstract class SwitchMaps {
}
