/*
 * Selects ProductConfiguration entries by one attribute: each Filters constant builds a Guava
 * predicate over one field and can also list the values that field takes. A KeyValueStoreFilter
 * pairs a constant with a match value, and filterProductConfigurations applies that constant's
 * predicate to a collection, returning a filtered view. Text fields match by case-insensitive
 * substring, the boolean fields by equality with the value, and ALL matches everything.
 */
package COM.AldeNo.Properties;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Filter class for filtering keys from the store.<br/>
 * This class allows to filter the keys from the {@link KeyValueStore} based on
 * one parameter.Two parameters can be passed through the Filter class, the
 * first parameter is type of filter the determines which field of the object
 * will be used to filter the Collection. The second parameter is the value that
 * forms the filter predicate.</br>
 * 
 */
public class KeyValueStoreFilter {

	/**
	 * Filter type
	 */
	private Filters filters;

	/**
	 * Variable for storing the filter value.
	 */
	private Object value;

	/**
	 * Constructor for initializing the filter.
	 * 
	 * @param filters
	 * @param value
	 */
	public KeyValueStoreFilter(Filters filters, Object value) {
		// Neither argument is checked here; a null filter type or a null value makes
		// filterProductConfigurations return an empty list instead of failing.
		this.filters = filters;
		this.value = value;
	}

	/**
	 * Defines the filters that determines which field of the
	 * {@link ProductConfiguration} object will be used to filter the collection.<br/>
	 * 
	 */
	public enum Filters {
		/**
		 * Matches when the key contains the value's toString() ignoring case, so a value "cache"
		 * selects both "a.Cache.size" and "cachemode"; a null key never matches because
		 * containsIgnoreCase returns false on null.
		 */
		KEY() {
			Predicate<ProductConfiguration> filter(final Object expected) {
				Predicate<ProductConfiguration> categoryFilter = new Predicate<ProductConfiguration>() {

					@Override
					public boolean apply(ProductConfiguration input) {
						return (StringUtils.containsIgnoreCase(input.getKey(),expected.toString()));
					}
				};
				return categoryFilter;
			}

			// Lists every key in iteration order, keeping duplicates and nulls, unlike the other
			// constants.
			List<String> retrieveAll(Collection<ProductConfiguration> config) {
				List<String> keyList = new ArrayList<String>();
				for (ProductConfiguration pc : config) {
					keyList.add(pc.getKey());
				}
				return keyList;
			}
		},

		CATEGORY() {
			@Override
			Predicate<ProductConfiguration> filter(final Object expected) {
				Predicate<ProductConfiguration> categoryFilter = new Predicate<ProductConfiguration>() {

					@Override
					public boolean apply(ProductConfiguration input) {
						return (StringUtils.containsIgnoreCase(input.getCategory(),expected.toString()));
					}
				};
				return categoryFilter;
			}

			// Builds the distinct non-null categories in first-seen order, so categories [A, null,
			// B, A] give [A, B]; the contains check on an ArrayList is linear, making the loop
			// quadratic in the number of distinct categories.
			List<String> retrieveAll(Collection<ProductConfiguration> config) {
				List<String> keyList = new ArrayList<String>();
				for (ProductConfiguration pc : config) {
					String category = pc.getCategory();
					if (category != null) {
						if (!keyList.contains(category)) {
							keyList.add(category);
						}
					}
				}
				return keyList;
			}

		},

		SUBCATEGORY() {
			@Override
			Predicate<ProductConfiguration> filter(final Object expected) {
				Predicate<ProductConfiguration> categoryFilter = new Predicate<ProductConfiguration>() {

					@Override
					public boolean apply(ProductConfiguration input) {
						// A null subcategory never matches, as containsIgnoreCase returns false
						// when either argument is null.
						return (StringUtils.containsIgnoreCase(input.getSubcategory(),expected.toString()));
					}
				};
				return categoryFilter;
			}

			List<String> retrieveAll(Collection<ProductConfiguration> config) {
				List<String> keyList = new ArrayList<String>();
				for (ProductConfiguration pc : config) {
					String subCategory = pc.getSubcategory();
					if (subCategory != null) {
						if (!keyList.contains(subCategory)) {
							keyList.add(subCategory);
						}
					}
				}
				return keyList;
			}
		},

		GLOBAL() {

			@Override
			Predicate<ProductConfiguration> filter(final Object expected) {
				Predicate<ProductConfiguration> categoryFilter = new Predicate<ProductConfiguration>() {

					@Override
					public boolean apply(ProductConfiguration input) {
						// Compares the value with the boxed flag through equals, so the value must
						// be a Boolean: Boolean.TRUE matches the global entries, while the String
						// "true" matches none.
						return (expected.equals(input.isGlobal()));
					}
				};
				return categoryFilter;
			}

			List<String> retrieveAll(Collection<ProductConfiguration> config) {
				List<String> keyList = new ArrayList<String>();
				for (ProductConfiguration pc : config) {
					// String.valueOf turns the flag into "true" or "false", so the list has at
					// most those two entries, in the order first met.
					String global = String.valueOf(pc.isGlobal());
					if (global != null) {
						if (!keyList.contains(global)) {
							keyList.add(global);
						}
					}
				}
				return keyList;
			}
		},

		READONLY() {

			@Override
			Predicate<ProductConfiguration> filter(final Object expected) {
				Predicate<ProductConfiguration> categoryFilter = new Predicate<ProductConfiguration>() {

					@Override
					public boolean apply(ProductConfiguration input) {
						// As with GLOBAL, only a Boolean value can match the read-only flag.
						return (expected.equals(input.isReadonly()));
					}
				};
				return categoryFilter;
			}

			List<String> retrieveAll(Collection<ProductConfiguration> config) {
				List<String> keyList = new ArrayList<String>();
				for (ProductConfiguration pc : config) {
					String readOnly = String.valueOf(pc.isReadonly());
					if (readOnly != null) {
						if (!keyList.contains(readOnly)) {
							keyList.add(readOnly);
						}
					}
				}
				return keyList;
			}
		},

		DEPRECATED() {

			@Override
			Predicate<ProductConfiguration> filter(final Object expected) {
				Predicate<ProductConfiguration> categoryFilter = new Predicate<ProductConfiguration>() {

					@Override
					public boolean apply(ProductConfiguration input) {
						return (expected.equals(input.isDeprecated()));
					}
				};
				return categoryFilter;
			}

			List<String> retrieveAll(Collection<ProductConfiguration> config) {
				List<String> keyList = new ArrayList<String>();
				for (ProductConfiguration pc : config) {
					String deprecated = String.valueOf(pc.isDeprecated());
					if (deprecated != null) {
						if (!keyList.contains(deprecated)) {
							keyList.add(deprecated);
						}
					}
				}
				return keyList;
			}
		},

		ALL() {

			@Override
			Predicate<ProductConfiguration> filter(final Object expected) {
				Predicate<ProductConfiguration> categoryFilter = new Predicate<ProductConfiguration>() {

					@Override
					public boolean apply(ProductConfiguration input) {
						// Ignores the value, yet filterProductConfigurations still needs a
						// non-null value before it applies this predicate.
						return true;
					}
				};
				return categoryFilter;
			}

			List<String> retrieveAll(Collection<ProductConfiguration> config) {
				// Always throws: ALL is tied to no field whose values could be listed.
				throw new UnsupportedOperationException("Not a supported operation for the filter " + ALL.toString());
			}
		};

		/**
		 * Called with a non-null value by filterProductConfigurations; the returned predicate
		 * calls toString or equals on it.
		 */
		abstract Predicate<ProductConfiguration> filter(Object expected);

		/**
		 * Returns the field's values as strings; every constant but KEY drops nulls and
		 * duplicates, and ALL throws.
		 */
		abstract List<String> retrieveAll(Collection<ProductConfiguration> config);

	}

	/**
	 * @return the filters
	 */
	public Filters getFilters() {
		return filters;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Filters the collection of {@link ProductConfiguration} based on the
	 * filter object.
	 * 
	 * @param config
	 * @return the filtered collection, or an empty list if no filter or value is set
	 */
	Collection<ProductConfiguration> filterProductConfigurations(Collection<ProductConfiguration> config) {
		// Both parts must be set; Collections2.filter returns a live view backed by config, so
		// later changes to config show through it, and adding an element that fails the predicate
		// to the view throws.
		if (getFilters() != null && getValue() != null) {
			return Collections2.filter(config, getFilters().filter(getValue()));
		}
		return Collections.emptyList();
	}
}
