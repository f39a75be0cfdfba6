/*
 * Has no fields or methods; its type alone is the signal it carries.
 */
package com.branoro.event;

public class RefreshFoundCountEvent {
}
