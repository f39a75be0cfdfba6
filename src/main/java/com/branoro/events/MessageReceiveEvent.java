/*
 * Empty class with no state; only its type conveys anything to a receiver.
 */
package com.branoro.events;

public class MessageReceiveEvent {
}
