package com.quabetia.gboxtools.event;

/**
 * Asks MainActivity to re-evaluate the mock location state.
 */
public class MockStateEvent {
}
