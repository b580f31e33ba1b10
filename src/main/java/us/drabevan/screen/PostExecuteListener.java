/*
 * Concrete no-op listener that callers can create directly or override inline.
 */
package us.drabevan.screen;

public class PostExecuteListener extends PostExecuteAbstract {
}
