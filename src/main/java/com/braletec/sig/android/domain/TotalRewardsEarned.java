/*
 * Serializable total of earned rewards for one reward type, with the total kept as a String and a
 * flag marking it retroactive.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class TotalRewardsEarned implements Serializable {
    private String rewardType;
    private String earnedRewards;
    /**
     * Primitive boolean, so the total reads as not retroactive until set otherwise.
     */
    private boolean retroactiveReward;

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public String getEarnedRewards() {
        return earnedRewards;
    }

    public void setEarnedRewards(String earnedRewards) {
        this.earnedRewards = earnedRewards;
    }

    public boolean isRetroactiveReward() {
        return retroactiveReward;
    }

    public void setRetroactiveReward(boolean retroactiveReward) {
        this.retroactiveReward = retroactiveReward;
    }
}
