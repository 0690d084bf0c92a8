package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DpsStringRegExEnforcer;

/**
 * This is Abstract Base Domain object which any domain object of the CAX
 * message model extends it.
 *
 */
public abstract class AbstractBaseDomainObject {
	
	/** The DPS reg ex enforcer. */
	protected transient DpsStringRegExEnforcer enforcer = DpsStringRegExEnforcer.getInstance();
	
}
