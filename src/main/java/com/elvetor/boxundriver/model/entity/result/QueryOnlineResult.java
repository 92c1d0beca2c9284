/*
 * Adds nothing to OnlineResult; only its distinct type sets it apart.
 */
package com.elvetor.boxundriver.model.entity.result;

public class QueryOnlineResult extends OnlineResult {
}
