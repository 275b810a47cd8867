package io.emma.android.interfaces;

import io.emma.android.model.internal.EMMARule;

/**
 * Handles a rule answered by the server for a tracked event.
 */
public interface EMMARuleHandler {

    void onRuleReceived(EMMARule rule);
}
