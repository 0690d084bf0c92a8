/*
 * Serializable holder for one rate lock: an id, a name and three monetary amounts (remaining
 * principal, original amount and lock amount) kept as BigDecimal. No calculation links the
 * amounts; each is stored and returned exactly as set.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class RateLock implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * BigDecimal keeps decimal amounts exact, avoiding the rounding a double would introduce.
     */
    private BigDecimal lockRemainingPrincipal;
    private BigDecimal lockOriginalAmount;
    private String lockName;
    /**
     * Boxed Long, so an id that was never set reads null rather than 0.
     */
    private Long lockId;
    private BigDecimal lockAmount;

    public BigDecimal getLockRemainingPrincipal() {
        return lockRemainingPrincipal;
    }

    public void setLockRemainingPrincipal(BigDecimal lockRemainingPrincipal) {
        this.lockRemainingPrincipal = lockRemainingPrincipal;
    }

    public BigDecimal getLockOriginalAmount() {
        return lockOriginalAmount;
    }

    public void setLockOriginalAmount(BigDecimal lockOriginalAmount) {
        this.lockOriginalAmount = lockOriginalAmount;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public Long getLockId() {
        return lockId;
    }

    public void setLockId(Long lockId) {
        this.lockId = lockId;
    }

    public BigDecimal getLockAmount() {
        return lockAmount;
    }

    public void setLockAmount(BigDecimal lockAmount) {
        this.lockAmount = lockAmount;
    }
}
