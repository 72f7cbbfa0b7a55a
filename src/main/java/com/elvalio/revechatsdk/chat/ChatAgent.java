/*
 * Holds one process-wide record of the current agent (id, name, profile picture URL and state),
 * read and written through plain getters and setters with no checks. Because the enum has a single
 * constant, a value set by one caller is what every later reader gets.
 */
package com.elvalio.revechatsdk.chat;

import com.elvalio.revechatsdk.state.AgentState;

public enum ChatAgent {
    INSTANCE;

    private String agentId;
    private String agentName;
    private String agentProfilePictureUrl;
    /**
     * Starts as NO; the three string fields stay null until their setters run.
     */
    private AgentState agentState = AgentState.NO;

    public String getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentProfilePictureUrl() {
        return agentProfilePictureUrl;
    }

    public AgentState getAgentState() {
        return agentState;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setAgentProfilePictureUrl(String agentProfilePictureUrl) {
        this.agentProfilePictureUrl = agentProfilePictureUrl;
    }

    public void setAgentState(AgentState agentState) {
        this.agentState = agentState;
    }
}
