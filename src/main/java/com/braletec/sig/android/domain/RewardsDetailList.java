/*
 * Serializable record of one rewards entry: the earned rewards as a String, a description, and a
 * flag marking the reward as retroactive. It holds single values only, with no collection inside.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class RewardsDetailList implements Serializable {
    private String earnedRewards;
    private String desc;
    /**
     * Primitive boolean, so an entry reads as not retroactive unless setRetroactiveReward(true) is
     * called.
     */
    private boolean retroactiveReward;

    public String getEarnedRewards() {
        return earnedRewards;
    }

    public void setEarnedRewards(String earnedRewards) {
        this.earnedRewards = earnedRewards;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isRetroactiveReward() {
        return retroactiveReward;
    }

    public void setRetroactiveReward(boolean retroactiveReward) {
        this.retroactiveReward = retroactiveReward;
    }
}
