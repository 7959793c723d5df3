package com.zalralix.cscommerce.seed;

/**
 * The com.zalralix.cscommerce.seed.BaseSeed class is a base class for the
 * CSCommerce layer.
 */
public abstract class BaseSeed extends com.zalralix.basic.seed.BaseSeed {
	// All functionality and methods come from basic/seed/BaseSeed
	// Nothing is added here for CSCommerce
}
