/*
 * Event with no fields; only its type carries meaning to receivers.
 */
package com.elvetor.boxundriver.model.entity.event;

public class OnUserStateChange {
}
