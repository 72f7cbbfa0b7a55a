package com.elvalio.revechatsdk.state;

/**
 * Whether an agent is available, from the "agentStatus" value "yes" or "no".
 */
public enum AgentState {
    YES, NO
}
