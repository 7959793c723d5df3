/*
 * Plain CacheRegionConfig. The short forms give a memory-only region whose entries do not expire
 * by time (size only) or expire after the given times.
 */
package com.ralbevex.cache;

public class CacheRegionConfigImpl implements CacheRegionConfig {
	private final int maxElements;
	/**
	 * Only the eternal flag and the two times can change after construction. The size and the disk
	 * settings are fixed.
	 */
	private boolean eternal;
	private long timeToLiveSeconds;
	private long timeToIdleSeconds;
	private final boolean overflowToDisk;
	private final boolean diskPersistent;
	private final long diskExpiryThreadIntervalSeconds;

	public CacheRegionConfigImpl(int maxElements) {
		// For example, new CacheRegionConfigImpl(500) gives 500 elements, not eternal, ttl 0 and
		// tti 0 (no time limit), and no disk use.
		this(maxElements, false, 0L, 0L);
	}

	public CacheRegionConfigImpl(int maxElements, boolean eternal, long timeToLiveSeconds, long timeToIdleSeconds) {
		// The disk settings all stay off: no overflow, not persistent, and a thread interval of 0.
		this(maxElements, eternal, timeToLiveSeconds, timeToIdleSeconds, false, false, 0L);
	}

	public CacheRegionConfigImpl(int maxElements, boolean eternal, long timeToLiveSeconds, long timeToIdleSeconds,
			boolean overflowToDisk, boolean diskPersistent, long diskExpiryThreadIntervalSeconds) {
		this.maxElements = maxElements;
		this.eternal = eternal;
		this.timeToLiveSeconds = timeToLiveSeconds;
		this.timeToIdleSeconds = timeToIdleSeconds;
		this.overflowToDisk = overflowToDisk;
		this.diskPersistent = diskPersistent;
		this.diskExpiryThreadIntervalSeconds = diskExpiryThreadIntervalSeconds;
	}

	public int getMaxElements() {
		return maxElements;
	}

	public boolean isEternal() {
		return eternal;
	}

	public void setEternal(boolean eternal) {
		this.eternal = eternal;
	}

	public long getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	public void setTimeToLiveSeconds(long seconds) {
		timeToLiveSeconds = seconds;
	}

	public long getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	public void setTimeToIdleSeconds(long seconds) {
		timeToIdleSeconds = seconds;
	}

	public boolean isOverflowToDisk() {
		return overflowToDisk;
	}

	public boolean isDiskPersistent() {
		return diskPersistent;
	}

	public long getDiskExpiryThreadIntervalSeconds() {
		return diskExpiryThreadIntervalSeconds;
	}

	@Override
	public String toString() {
		// The disk settings are left out, so the output looks like "max=500 eternal=false ttl=0
		// tti=0".
		return "max=" + maxElements + " eternal=" + eternal + " ttl=" + timeToLiveSeconds + " tti=" + timeToIdleSeconds;
	}
}
