package com.branoro.events;

/**
 * Posted when a login finishes.
 */
public class LoginEventMc {
}
