/*
 * The detail arrives as Object, so each handler casts it to the type it expects.
 */
package RalviNex;

/**
 * An object that takes the controller's asynchronous events (AENs) that concern it.
 */
public interface AENHandlerInterface {

	boolean handleAEN(Object eventDetail);
}
