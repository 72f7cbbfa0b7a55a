// Stand-in for ironSource's Placement (com.ironsource.mediationsdk.model): the placement a reward
// is given for; the stand-in gives no rewards.
package com.ironsource.mediationsdk.model;

public class Placement {
}
