/*
 * Stand-in for the outside help-desk (Zendesk) SDK's Identity: the common type of its identities.
 */
package com.zendesk.sdk.model.network;

public interface Identity {
}
