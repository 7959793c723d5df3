/*
 * A value kept in an ObjectCache: when it was made, when it expires (null for never) and the
 * dependencies whose invalidation removes it.
 */
package com.ralbevex.cache;

import java.util.Date;
import java.util.List;

public interface Cacheable {
	Date getExpireTime();

	Date getCreatedTime();

	List<String> getDeps();
}
