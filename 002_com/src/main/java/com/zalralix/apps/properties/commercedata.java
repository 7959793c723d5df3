/*
 * Builds the default configuration for CommerceData and registers it one property at a time
 * through the inherited addit call. Constants hold every default as a string: general settings
 * under the cd prefix, and a numbered column layout for each of five tables (shopper, cart_event,
 * orders, order_item, shopper_map). initTheVector walks these constants in a fixed order and forms
 * each key as prefix, dot, suffix. Each call pairs the key with a help text, a default value and a
 * group label. Each table block registers its column count, then a name and a type for every
 * column, then a loop of nullability entries whose length is set by the count.
 */
package com.zalralix.apps.properties;

import COM.AldeNo.Apps.Properties.Descriptions;

//commmercedata specific properties
public class commercedata extends Descriptions {
/**
 * Holds the same text as GROUP_NAME but is a separate constant. initTheVector files the cd
 * properties under GROUP_NAME, so changing this value does not move them.
 */
protected final static String PRODUCT_NAME = "CommerceData";
//static variables for groups
protected final static String GROUP_NAME = "CommerceData";
/**
 * Passed as the last addit argument. Every shopper.* entry is registered under this label,
 * including the colnull entries from the loop.
 */
protected final static String S_GROUP = "Shopper Table";
/**
 * Used only with CA_PROP keys in initTheVector, so the cart_event columns are grouped apart from
 * the other tables.
 */
protected final static String CA_GROUP = "Cart_Event Table";
/**
 * Groups the orders.* keys. The label reads Orders while the prefix and table name are the
 * lower-case plural orders.
 */
protected final static String O_GROUP = "Orders Table";
/**
 * Groups the order_item.* keys, including order_item.colnull1 through order_item.colnull10.
 */
protected final static String OI_GROUP = "Order_Item Table";
/**
 * Groups the shopper_map.* keys, the last block that initTheVector registers.
 */
protected final static String SM_GROUP = "Shopper_Map Table";
//static variables for groups ends
//static variables for property name prefixes
protected final static String CD_PROP = "cd" ;
/**
 * Each table prefix spells the same word as that table's entry in tablenames, so the key
 * shopper.colname1 and the table name shopper line up. When renaming either one, keep the prefix
 * and the tablenames entry equal.
 */
protected final static String S_PROP = "shopper" ;
/**
 * Prefix for the cart_event keys, for example cart_event.#columns, cart_event.colname7 and
 * cart_event.colnull9.
 */
protected final static String CA_PROP = "cart_event" ;
/**
 * Plural like the table name, so the keys read orders.colname1 and not order.colname1.
 */
protected final static String O_PROP = "orders" ;
/**
 * Prefix for the order_item keys, giving order_item.colname1 through order_item.colname10.
 */
protected final static String OI_PROP = "order_item" ;
/**
 * Prefix for the shopper_map keys, giving six colname, six colvalue and six colnull entries.
 */
protected final static String SM_PROP = "shopper_map" ;
//static variables for property name prefixes ends

//parent hierarchy attribute
protected final static String productatr = "AnalConnAtr";
//age limits
protected final static String agelowest = "5";
/**
 * Stored as text, like every default here. Registration never parses it, so this class accepts any
 * string in this place.
 */
protected final static String ageinterval = "10";
//income ranges
protected final static String incomelowest = "0";
/**
 * Also text. initTheVector passes "10000" through unchanged and does not check that it is a
 * positive number.
 */
protected final static String incomeinterval = "10000";
//marital status id/values
protected final static String maritalID1 = "Single";
/**
 * The seven marital values are numbered 1 to 7 by the suffix of their key, cd.maritalID1 to
 * cd.maritalID7. The number comes from the literal key text, not from where the constant sits.
 */
protected final static String maritalID2 = "Married";
/**
 * Contains a space, so this value is ten characters long, the longest of the seven.
 */
protected final static String maritalID3 = "Common Law";
protected final static String maritalID4 = "Separated";
protected final static String maritalID5 = "Divorced";
protected final static String maritalID6 = "Widowed";
/**
 * Last of the set. Its number 7 must stay equal to totalmaritalIDs, because that count is a
 * separate literal and nothing here derives it from these constants.
 */
protected final static String maritalID7 = "Other";
//total marital ids to be exhausted
protected final static String totalmaritalIDs = "7";
//money datatype for db independence;
protected final static String money = "NUMERIC(20,3)";

//persistent cookie name
protected final static String CDAliasName = "AnalConnCookie";

//tablenames
protected final static String tablenames = "shopper cart_event orders order_item shopper_map";
//table names ends

//shopper table layout
protected final static String scolumns = "23";
/**
 * Column 1 of shopper. Each column is a colnameN/colvalueN pair with N running from 1 to scolumns,
 * registered as shopper.colnameN and shopper.colvalueN.
 */
protected final static String scolname1 = "shopper_id";
/**
 * Types are SQL type text copied straight into the registered default, so a new type must be
 * written in SQL form, such as BIGINT or VARCHAR(80).
 */
protected final static String scolvalue1 = "BIGINT";
protected final static String scolname2 = "shopper_name";
/**
 * VARCHAR(80) limits the name to 80 characters, shorter than the 255 used by the address and
 * contact columns below.
 */
protected final static String scolvalue2 = "VARCHAR(80)";
protected final static String scolname3 = "shopper_type_id";
/**
 * An INT column. The type codes listed in its help text are whole numbers.
 */
protected final static String scolvalue3 = "INT";
//shopper table type will be : guest = 1, registered = 2, privileged = 3 
protected final static String scolname4 = "gender";
/**
 * CHAR(1) holds one fixed-width character.
 */
protected final static String scolvalue4 = "CHAR(1)";
protected final static String scolname5 = "age";
/**
 * Declared as VARCHAR(16) rather than INT, so the column holds up to 16 characters of text and is
 * not limited to whole numbers.
 */
protected final static String scolvalue5 = "VARCHAR(16)";
protected final static String scolname6 = "income";
/**
 * Text of up to 16 characters, the same type as age.
 */
protected final static String scolvalue6 = "VARCHAR(16)";
protected final static String scolname7 = "marital_status";
/**
 * Sixteen characters is room for the longest default marital value, Common Law, which is 10
 * characters.
 */
protected final static String scolvalue7 = "VARCHAR(16)";
protected final static String scolname8 = "nbr_children";
/**
 * Plain INT, like hhold_size and transactions.
 */
protected final static String scolvalue8 = "INT";
protected final static String scolname9 = "hhold_size";
protected final static String scolvalue9 = "INT";
protected final static String scolname10 = "company";
protected final static String scolvalue10 = "VARCHAR(255)";
protected final static String scolname11 = "area_code";
protected final static String scolvalue11 = "VARCHAR(255)";
protected final static String scolname12 = "zip_code";
protected final static String scolvalue12 = "VARCHAR(255)";
protected final static String scolname13 = "city";
protected final static String scolvalue13 = "VARCHAR(255)";
protected final static String scolname14 = "state";
protected final static String scolvalue14 = "VARCHAR(255)";
protected final static String scolname15 = "region";
protected final static String scolvalue15 = "VARCHAR(255)";
protected final static String scolname16 = "country";
protected final static String scolvalue16 = "VARCHAR(255)";
protected final static String scolname17 = "email";
protected final static String scolvalue17 = "VARCHAR(255)";
protected final static String scolname18 = "transactions";
protected final static String scolvalue18 = "INT";
protected final static String scolname19 = "total_sales";
/**
 * Takes the shared money type, so shopper.colvalue19 defaults to NUMERIC(20,3). That means 20
 * digits in total, 3 after the decimal point and 17 before it.
 */
protected final static String scolvalue19 = money;
protected final static String scolname20 = "lastvisit";
/**
 * lastvisit, lastorder, date_hour and last_update all use BIGINT.
 */
protected final static String scolvalue20 = "BIGINT";
protected final static String scolname21 = "lastorder";
protected final static String scolvalue21 = "BIGINT";
protected final static String scolname22 = "date_hour";
protected final static String scolvalue22 = "BIGINT";
protected final static String scolname23 = "last_update";
/**
 * Last shopper column. Its index 23 equals scolumns, which lets the colnull loop cover every
 * column exactly once.
 */
protected final static String scolvalue23 = "BIGINT";
//shopper table layout ends

//cart table layout
protected final static String ccolumns = "9";
/**
 * The cart_event layout repeats shopper_id, date_hour and last_update with the same names and
 * BIGINT types as the shopper table.
 */
protected final static String ccolname1 = "cart_id";
protected final static String ccolvalue1 = "BIGINT";
protected final static String ccolname2 = "cart_product_id";
protected final static String ccolvalue2 = "BIGINT";
protected final static String ccolname3 = "shopper_id";
protected final static String ccolvalue3 = "BIGINT";
protected final static String ccolname4 = "merchant_id";
/**
 * merchant_id appears with BIGINT in cart_event, orders and order_item alike.
 */
protected final static String ccolvalue4 = "BIGINT";
protected final static String ccolname5 = "cart_item_quantity";
protected final static String ccolvalue5 = "INT";
protected final static String ccolname6 = "cart_item_total";
/**
 * Uses the shared money type, like every amount column in these tables.
 */
protected final static String ccolvalue6 = money;
protected final static String ccolname7 = "cart_action_id";
/**
 * CHAR(1), so each cart action is stored as a single character.
 */
protected final static String ccolvalue7 = "CHAR(1)";
protected final static String ccolname8 = "date_hour";
protected final static String ccolvalue8 = "BIGINT";
protected final static String ccolname9 = "last_update";
/**
 * Index 9 matches ccolumns, so the cart_event colnull loop lines up with these pairs.
 */
protected final static String ccolvalue9 = "BIGINT";
//cart table layout ends

//order table layout
protected final static String ocolumns = "11";
/**
 * First orders column. The numeric order_id is kept apart from the text order_num that follows.
 */
protected final static String ocolname1 = "order_id";
protected final static String ocolvalue1 = "BIGINT";
protected final static String ocolname2 = "order_num";
/**
 * CHAR(64) is fixed width, so SQL pads shorter order numbers with trailing blanks.
 */
protected final static String ocolvalue2 = "CHAR(64)";
protected final static String ocolname3 = "merchant_id";
protected final static String ocolvalue3 = "BIGINT";
protected final static String ocolname4 = "order_total";
/**
 * The four amount columns, total, taxes, shipping and cost, all follow the money constant, so
 * changing money changes all four at once.
 */
protected final static String ocolvalue4 = money;
protected final static String ocolname5 = "order_taxes";
protected final static String ocolvalue5 = money;
protected final static String ocolname6 = "order_shipping";
protected final static String ocolvalue6 = money;
protected final static String ocolname7 = "order_cost";
protected final static String ocolvalue7 = money;
protected final static String ocolname8 = "order_status_id";
/**
 * An INT status column, unlike the BIGINT id columns around it.
 */
protected final static String ocolvalue8 = "INT";
protected final static String ocolname9 = "shopper_id";
protected final static String ocolvalue9 = "BIGINT";
protected final static String ocolname10 = "date_hour";
protected final static String ocolvalue10 = "BIGINT";
protected final static String ocolname11 = "last_update";
/**
 * Index 11 equals ocolumns, so the orders colnull loop covers exactly these columns.
 */
protected final static String ocolvalue11 = "BIGINT";
//order table layout ends

//order item table layout
protected final static String oicolumns = "10";
/**
 * First order_item column. Its layout also carries shopper_id, merchant_id, order_id and
 * product_id as BIGINT.
 */
protected final static String oicolname1 = "orditem_id";
protected final static String oicolvalue1 = "BIGINT";
protected final static String oicolname2 = "shopper_id";
protected final static String oicolvalue2 = "BIGINT";
protected final static String oicolname3 = "merchant_id";
protected final static String oicolvalue3 = "BIGINT";
protected final static String oicolname4 = "order_id";
/**
 * Same BIGINT type as column 1 of orders, so the two tables hold order_id as the same kind of
 * value.
 */
protected final static String oicolvalue4 = "BIGINT";
protected final static String oicolname5 = "product_id";
protected final static String oicolvalue5 = "BIGINT";
protected final static String oicolname6 = "orditem_quantity";
protected final static String oicolvalue6 = "INT";
protected final static String oicolname7 = "orditem_total";
/**
 * orditem_total and orditem_cost both take the money type.
 */
protected final static String oicolvalue7 = money;
protected final static String oicolname8 = "orditem_cost";
protected final static String oicolvalue8 = money;
protected final static String oicolname9 = "date_hour";
protected final static String oicolvalue9 = "BIGINT";
protected final static String oicolname10 = "last_update";
/**
 * Index 10 equals oicolumns.
 */
protected final static String oicolvalue10 = "BIGINT";
//order item table layout ends

//shopper map table layout
protected final static String smcolumns = "6";
/**
 * First shopper_map column, shopper_id, with the same BIGINT type as in the other four tables.
 */
protected final static String smcolname1 = "shopper_id";
protected final static String smcolvalue1 = "BIGINT";
protected final static String smcolname2 = "alias_identifier";
/**
 * alias_identifier, alias_value and session_id are all VARCHAR(255) text.
 */
protected final static String smcolvalue2 = "VARCHAR(255)";
protected final static String smcolname3 = "alias_value";
protected final static String smcolvalue3 = "VARCHAR(255)";
protected final static String smcolname4 = "alias_validity";
/**
 * alias_validity is numeric BIGINT, while the alias fields around it are text.
 */
protected final static String smcolvalue4 = "BIGINT";
protected final static String smcolname5 = "session_id";
protected final static String smcolvalue5 = "VARCHAR(255)";
protected final static String smcolname6 = "last_update";
/**
 * Index 6 equals smcolumns, closing the last layout.
 */
protected final static String smcolvalue6 = "BIGINT";
//shopper map table layout ends

//nullability variables
protected final static String NULL = "NULL";
/**
 * Every colnull entry registered by the five loops takes this text as its default, so each column
 * starts out as NOT NULL.
 */
protected final static String NOTNULL = "NOT NULL";

/**
 * <p>
 * This method implements a contract against backend apps, registering
 * configuration information about CommerceData. Each call to <code>addit
 * </code> corresponds to one app configuration property
  */
public void initTheVector() {
	//CommerceData specific properties
		
		addit(CD_PROP + "." + "dataSeparator", "The string used to separate fields of data in commercedata output lines.\n The default is: ;;;.\n", ";;;", GROUP_NAME);
		// The key ends in the format name EXCEL. The default is a fully qualified class name kept
		// only as text, and registration neither loads nor checks that class.
		addit(CD_PROP + "." + "generatorclass.EXCEL", "The class name that generates EXCEL XML spreadsheets from commerce data queries.\n" +
		"The default is: com.zalralix.commercedata.generators.ExcelXML.\n", "com.zalralix.commercedata.generators.ExcelXML", GROUP_NAME);
		// The default comes from the productatr constant, while the help text repeats AnalConnAtr
		// as a literal. Keep the two in step if the default changes.
		addit(CD_PROP + "." + "productatr", "The name of the attribute to use for 1 tier parent hierarchy.\n" +
		"\nThe default is AnalConnAtr.\n", productatr , GROUP_NAME );

		//age limits
		addit(CD_PROP + "." + "agelowest", "The lower limit of the age interval.\n" +
		"\nThe default is 5.\n", agelowest, GROUP_NAME );
		// Pairs with cd.agelowest. Both are registered as strings taken from the constants above.
		addit(CD_PROP + "." + "ageinterval", "The interval space of the age interval.\n" +
		"\nThe default is 10.\n", ageinterval, GROUP_NAME );
		//income ranges
		addit(CD_PROP + "." + "incomelowest", "The lower limit of the income interval.\n" +
		"\nThe default is 0.\n", incomelowest, GROUP_NAME );
		// Pairs with cd.incomelowest. The help text repeats 10000 as a literal rather than reading
		// incomeinterval.
		addit(CD_PROP + "." + "incomeinterval", "The interval space of the income interval.\n" +
		"\nThe default is 10000.\n", incomeinterval, GROUP_NAME );

		//marital status ids
		addit(CD_PROP + "." + "maritalID1", "The type of Marital ID 1.\n" +
		"\nThe default is Single.\n", maritalID1, GROUP_NAME );
		// Each marital key is built from a literal suffix. The key cd.maritalID2 and the constant
		// maritalID2 share a name only because both were written the same way.
		addit(CD_PROP + "." + "maritalID2", "The type of Marital ID 2.\n" +
		"\nThe default is Married.\n", maritalID2, GROUP_NAME );
		addit(CD_PROP + "." + "maritalID3", "The type of Marital ID 3.\n" +
		"\nThe default is Common Law.\n", maritalID3, GROUP_NAME );
		addit(CD_PROP + "." + "maritalID4", "The type of Marital ID 4.\n" +
		"\nThe default is Separated.\n", maritalID4, GROUP_NAME );
		// Same pattern: the key suffix, the help text number and the constant all use 5.
		addit(CD_PROP + "." + "maritalID5", "The type of Marital ID 5.\n" +
		"\nThe default is Divorced.\n", maritalID5, GROUP_NAME );
		addit(CD_PROP + "." + "maritalID6", "The type of Marital ID 6.\n" +
		"\nThe default is Widowed.\n", maritalID6, GROUP_NAME );
		// The last marital entry. Its help text names Other, matching maritalID7.
		addit(CD_PROP + "." + "maritalID7", "The type of Marital ID 7.\n" +
		"\nThe default is Other.\n", maritalID7, GROUP_NAME );
		// Registers the separate count of 7, which is not computed from the entries above. Adding
		// a cd.maritalID8 entry also means raising totalmaritalIDs.
		addit(CD_PROP + "." + "totalmaritalIDs", "The total number  of Marital IDs.\n" +
		"\nThe default is 7.\n", totalmaritalIDs, GROUP_NAME );

		// Registers the money type itself as cd.money. The colvalue defaults below were already
		// fixed from the constant when the class was loaded, so a later override of cd.money does
		// not change the defaults registered in this method.
		addit(CD_PROP + "." + "money", "The database independent datatype to store MONEY type data.\n" +
		"\nThe default is NUMERIC(20,3).\n", money, GROUP_NAME );

		//persistent cookie name
		addit(CD_PROP + "." + "CDAliasName", "The name of the persistent cookie to be set.\n" +
		"\nThe default is AnalConnCookie.\n", CDAliasName, GROUP_NAME );

		//Table Names
		addit(CD_PROP + "." + "tablenames", "The names of all logging tables to be created.\n" +
		"\nThe default is shopper cart_event orders order_item shopper_map.\n", tablenames, GROUP_NAME );
	//CommerceData specific properties ends

	

	//Shopper Table layout;

		addit(S_PROP + "." + "#columns", "The number of columns in the shopper table.\n" +
		"\nThe default is 23.\n", scolumns, S_GROUP );

		// Each index registers its name entry first and then its type entry, and the same pattern
		// runs through all five tables.
		addit(S_PROP + "." + "colname1", "The name of column 1.\n" +
		"\nThe default is shopper_id.\n", scolname1, S_GROUP );

		// The default is scolvalue1, so the help text and the constant must both read BIGINT.
		addit(S_PROP + "." + "colvalue1", "The data type of column 1.\n" +
		"\nThe default is BIGINT.\n", scolvalue1, S_GROUP );

		addit(S_PROP + "." + "colname2", "The name of column 2.\n" +
		"\nThe default is shopper_name.\n", scolname2, S_GROUP );

		addit(S_PROP + "." + "colvalue2", "The data type of column 2.\n" +
		"\nThe default is VARCHAR(80).\n", scolvalue2, S_GROUP );

		addit(S_PROP + "." + "colname3", "The name of column 3.\n" +
		"\nThe default is shopper_type_id.\n", scolname3, S_GROUP );

		// The help text is built from three strings with a line comment between them, which Java
		// allows inside an expression. The registered default is still just INT.
		addit(S_PROP + "." + "colvalue3", "The data type of column 3.\n" +
		"\nThe default is INT.\n" +
//shoppers will or are categorized into the following types : guests, registered, privileged
		"Possible values are : \nguest = 1, registered = 2, privileged = 3 \n", scolvalue3, S_GROUP );

		addit(S_PROP + "." + "colname4", "The name of column 4.\n" +
		"\nThe default is gender.\n", scolname4, S_GROUP );

		addit(S_PROP + "." + "colvalue4", "The data type of column 4.\n" +
		"\nThe default is CHAR(1).\n", scolvalue4, S_GROUP );

		addit(S_PROP + "." + "colname5", "The name of column 5.\n" +
		"\nThe default is age.\n", scolname5, S_GROUP );

		addit(S_PROP + "." + "colvalue5", "The data type of column 5.\n" +
		"\nThe default is VARCHAR(16).\n", scolvalue5, S_GROUP );

		addit(S_PROP + "." + "colname6", "The name of column 6.\n" +
		"\nThe default is income.\n", scolname6, S_GROUP );

		addit(S_PROP + "." + "colvalue6", "The data type of column 6.\n" +
		"\nThe default is VARCHAR(16).\n", scolvalue6, S_GROUP );

		addit(S_PROP + "." + "colname7", "The name of column 7.\n" +
		"\nThe default is marital_status.\n", scolname7, S_GROUP );

		addit(S_PROP + "." + "colvalue7", "The data type of column 7.\n" +
		"\nThe default is VARCHAR(16).\n", scolvalue7, S_GROUP );

		addit(S_PROP + "." + "colname8", "The name of column 8.\n" +
		"\nThe default is nbr_children.\n", scolname8, S_GROUP );

		addit(S_PROP + "." + "colvalue8", "The data type of column 8.\n" +
		"\nThe default is INT.\n", scolvalue8, S_GROUP );

		addit(S_PROP + "." + "colname9", "The name of column 9.\n" +
		"\nThe default is hhold_size.\n", scolname9, S_GROUP );

		addit(S_PROP + "." + "colvalue9", "The data type of column 9.\n" +
		"\nThe default is INT.\n", scolvalue9, S_GROUP );

		addit(S_PROP + "." + "colname10", "The name of column 10.\n" +
		"\nThe default is company.\n", scolname10, S_GROUP );

		addit(S_PROP + "." + "colvalue10", "The data type of column 10.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue10, S_GROUP );

		addit(S_PROP + "." + "colname11", "The name of column 11.\n" +
		"\nThe default is area_code.\n", scolname11, S_GROUP );

		addit(S_PROP + "." + "colvalue11", "The data type of column 11.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue11, S_GROUP );

		addit(S_PROP + "." + "colname12", "The name of column 12.\n" +
		"\nThe default is zip_code.\n", scolname12, S_GROUP );

		addit(S_PROP + "." + "colvalue12", "The data type of column 12.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue12, S_GROUP );

		addit(S_PROP + "." + "colname13", "The name of column 13.\n" +
		"\nThe default is city.\n", scolname13, S_GROUP );

		addit(S_PROP + "." + "colvalue13", "The data type of column 13.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue13, S_GROUP );

		addit(S_PROP + "." + "colname14", "The name of column 14.\n" +
		"\nThe default is state.\n", scolname14, S_GROUP );

		addit(S_PROP + "." + "colvalue14", "The data type of column 14.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue14, S_GROUP );

		addit(S_PROP + "." + "colname15", "The name of column 15.\n" +
		"\nThe default is region.\n", scolname15, S_GROUP );

		addit(S_PROP + "." + "colvalue15", "The data type of column 15.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue15, S_GROUP );

		addit(S_PROP + "." + "colname16", "The name of column 16.\n" +
		"\nThe default is country.\n", scolname16, S_GROUP );

		addit(S_PROP + "." + "colvalue16", "The data type of column 16.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue16, S_GROUP );

		addit(S_PROP + "." + "colname17", "The name of column 17.\n" +
		"\nThe default is email.\n", scolname17, S_GROUP );

		addit(S_PROP + "." + "colvalue17", "The data type of column 17.\n" +
		"\nThe default is VARCHAR(255).\n", scolvalue17, S_GROUP );

		addit(S_PROP + "." + "colname18", "The name of column 18.\n" +
		"\nThe default is transactions.\n", scolname18, S_GROUP );

		addit(S_PROP + "." + "colvalue18", "The data type of column 18.\n" +
		"\nThe default is INT.\n", scolvalue18, S_GROUP );

		addit(S_PROP + "." + "colname19", "The name of column 19.\n" +
		"\nThe default is total_sales.\n", scolname19, S_GROUP );

		// The help text writes NUMERIC(20,3) literally while the default comes from money. The two
		// agree only as long as money keeps that value.
		addit(S_PROP + "." + "colvalue19", "The data type of column 19.\n" +
		"\nThe default is NUMERIC(20,3).\n", scolvalue19, S_GROUP );

		addit(S_PROP + "." + "colname20", "The name of column 20.\n" +
		"\nThe default is lastvisit.\n", scolname20, S_GROUP );

		addit(S_PROP + "." + "colvalue20", "The data type of column 20.\n" +
		"\nThe default is BIGINT.\n", scolvalue20, S_GROUP );

		addit(S_PROP + "." + "colname21", "The name of column 21.\n" +
		"\nThe default is lastorder.\n", scolname21, S_GROUP );

		addit(S_PROP + "." + "colvalue21", "The data type of column 21.\n" +
		"\nThe default is BIGINT.\n", scolvalue21, S_GROUP );

		addit(S_PROP + "." + "colname22", "The name of column 22.\n" +
		"\nThe default is date_hour.\n", scolname22, S_GROUP );

		addit(S_PROP + "." + "colvalue22", "The data type of column 22.\n" +
		"\nThe default is BIGINT.\n", scolvalue22, S_GROUP );

		addit(S_PROP + "." + "colname23", "The name of column 23.\n" +
		"\nThe default is last_update.\n", scolname23, S_GROUP );

		// Last shopper name/type entry. The loop below adds the nullability entries for all 23
		// columns.
		addit(S_PROP + "." + "colvalue23", "The data type of column 23.\n" +
		"\nThe default is BIGINT.\n", scolvalue23, S_GROUP );

		// Integer.parseInt turns the count string into the loop bound and is evaluated again on
		// each pass. With scolumns = "23" the loop runs for i = 1 to 23. A count that is not a
		// number would throw NumberFormatException here and stop the rest of registration.
		for (int i=1;i<=Integer.parseInt(scolumns);i++)
		{
			// Key, help text and default are all built from i and NOTNULL. For i = 5 the key is
			// shopper.colnull5 and the help text is Column 5 nullability : NOT NULL.
			addit(S_PROP + "." + "colnull"+i,"Column "+ i +" nullability : "+ NOTNULL +".\n", NOTNULL,  S_GROUP );
		}
	//Shopper Table layout ends


	//Cart Event Table layout;

		addit(CA_PROP + "." + "#columns", "The number of columns in the cart_event table.\n" +
		"\nThe default is 9.\n", ccolumns, CA_GROUP );

		// The cart_event block follows the shopper block: the count, then a name and type for each
		// column, then the nullability loop.
		addit(CA_PROP + "." + "colname1", "The name of column 1.\n" +
		"\nThe default is cart_id.\n", ccolname1, CA_GROUP );

		addit(CA_PROP + "." + "colvalue1", "The data type of column 1.\n" +
		"\nThe default is BIGINT.\n", ccolvalue1, CA_GROUP );

		addit(CA_PROP + "." + "colname2", "The name of column 2.\n" +
		"\nThe default is cart_product_id.\n", ccolname2, CA_GROUP );

		addit(CA_PROP + "." + "colvalue2", "The data type of column 2.\n" +
		"\nThe default is BIGINT.\n", ccolvalue2, CA_GROUP );

		addit(CA_PROP + "." + "colname3", "The name of column 3.\n" +
		"\nThe default is shopper_id.\n", ccolname3, CA_GROUP );

		addit(CA_PROP + "." + "colvalue3", "The data type of column 3.\n" +
		"\nThe default is BIGINT.\n", ccolvalue3, CA_GROUP );

		addit(CA_PROP + "." + "colname4", "The name of column 4.\n" +
		"\nThe default is merchant_id.\n", ccolname4, CA_GROUP );

		addit(CA_PROP + "." + "colvalue4", "The data type of column 4.\n" +
		"\nThe default is BIGINT.\n", ccolvalue4, CA_GROUP );

		addit(CA_PROP + "." + "colname5", "The name of column 5.\n" +
		"\nThe default is cart_item_quantity.\n", ccolname5, CA_GROUP );

		addit(CA_PROP + "." + "colvalue5", "The data type of column 5.\n" +
		"\nThe default is INT.\n", ccolvalue5, CA_GROUP );

		addit(CA_PROP + "." + "colname6", "The name of column 6.\n" +
		"\nThe default is cart_item_total.\n", ccolname6, CA_GROUP );

		// Like the shopper total_sales entry, the help text spells out the money type that the
		// default takes from the constant.
		addit(CA_PROP + "." + "colvalue6", "The data type of column 6.\n" +
		"\nThe default is NUMERIC(20,3).\n", ccolvalue6, CA_GROUP );

		addit(CA_PROP + "." + "colname7", "The name of column 7.\n" +
		"\nThe default is cart_action_id.\n", ccolname7, CA_GROUP );

		addit(CA_PROP + "." + "colvalue7", "The data type of column 7.\n" +
		"\nThe default is CHAR(1).\n", ccolvalue7, CA_GROUP );

		addit(CA_PROP + "." + "colname8", "The name of column 8.\n" +
		"\nThe default is date_hour.\n", ccolname8, CA_GROUP );

		addit(CA_PROP + "." + "colvalue8", "The data type of column 8.\n" +
		"\nThe default is BIGINT.\n", ccolvalue8, CA_GROUP );

		addit(CA_PROP + "." + "colname9", "The name of column 9.\n" +
		"\nThe default is last_update.\n", ccolname9, CA_GROUP );

		addit(CA_PROP + "." + "colvalue9", "The data type of column 9.\n" +
		"\nThe default is BIGINT.\n", ccolvalue9, CA_GROUP );

		// Runs 9 times with ccolumns = "9". If ccolumns were raised without new colnameN/colvalueN
		// pairs, the loop would register nullability keys for columns that have no name or type.
		for (int i=1;i<=Integer.parseInt(ccolumns);i++)
		{
			// Produces cart_event.colnull1 through cart_event.colnull9, all defaulting to NOT
			// NULL.
			addit(CA_PROP + "." + "colnull"+i,"Column "+ i +" nullability : "+ NOTNULL +".\n", NOTNULL,  CA_GROUP );
		}
	//Cart Event Table layout ends


	//Order Table layout;

		addit(O_PROP + "." + "#columns", "The number of columns in the orders table.\n" +
		"\nThe default is 11.\n", ocolumns, O_GROUP );

		// Orders keys use the plural O_PROP prefix, for example orders.colname1.
		addit(O_PROP + "." + "colname1", "The name of column 1.\n" +
		"\nThe default is order_id.\n", ocolname1, O_GROUP );

		addit(O_PROP + "." + "colvalue1", "The data type of column 1.\n" +
		"\nThe default is BIGINT.\n", ocolvalue1, O_GROUP );

		addit(O_PROP + "." + "colname2", "The name of column 2.\n" +
		"\nThe default is order_num.\n", ocolname2, O_GROUP );

		// The help text gives CHAR(64), matching ocolvalue2.
		addit(O_PROP + "." + "colvalue2", "The data type of column 2.\n" +
		"\nThe default is CHAR(64).\n", ocolvalue2, O_GROUP );

		addit(O_PROP + "." + "colname3", "The name of column 3.\n" +
		"\nThe default is merchant_id.\n", ocolname3, O_GROUP );

		addit(O_PROP + "." + "colvalue3", "The data type of column 3.\n" +
		"\nThe default is BIGINT.\n", ocolvalue3, O_GROUP );

		addit(O_PROP + "." + "colname4", "The name of column 4.\n" +
		"\nThe default is order_total.\n", ocolname4, O_GROUP );

		// order_total is the first of four money columns whose help text repeats NUMERIC(20,3).
		addit(O_PROP + "." + "colvalue4", "The data type of column 4.\n" +
		"\nThe default is NUMERIC(20,3).\n", ocolvalue4, O_GROUP );

		addit(O_PROP + "." + "colname5", "The name of column 5.\n" +
		"\nThe default is order_taxes.\n", ocolname5, O_GROUP );

		addit(O_PROP + "." + "colvalue5", "The data type of column 5.\n" +
		"\nThe default is NUMERIC(20,3).\n", ocolvalue5, O_GROUP );

		addit(O_PROP + "." + "colname6", "The name of column 6.\n" +
		"\nThe default is order_shipping.\n", ocolname6, O_GROUP );

		addit(O_PROP + "." + "colvalue6", "The data type of column 6.\n" +
		"\nThe default is NUMERIC(20,3).\n", ocolvalue6, O_GROUP );

		addit(O_PROP + "." + "colname7", "The name of column 7.\n" +
		"\nThe default is order_cost.\n", ocolname7, O_GROUP );

		addit(O_PROP + "." + "colvalue7", "The data type of column 7.\n" +
		"\nThe default is NUMERIC(20,3).\n", ocolvalue7, O_GROUP );

		addit(O_PROP + "." + "colname8", "The name of column 8.\n" +
		"\nThe default is order_status_id.\n", ocolname8, O_GROUP );

		// Help text INT matches ocolvalue8.
		addit(O_PROP + "." + "colvalue8", "The data type of column 8.\n" +
		"\nThe default is INT.\n", ocolvalue8, O_GROUP );

		addit(O_PROP + "." + "colname9", "The name of column 9.\n" +
		"\nThe default is shopper_id.\n", ocolname9, O_GROUP );

		addit(O_PROP + "." + "colvalue9", "The data type of column 9.\n" +
		"\nThe default is BIGINT.\n", ocolvalue9, O_GROUP );

		addit(O_PROP + "." + "colname10", "The name of column 10.\n" +
		"\nThe default is date_hour.\n", ocolname10, O_GROUP );

		addit(O_PROP + "." + "colvalue10", "The data type of column 10.\n" +
		"\nThe default is BIGINT.\n", ocolvalue10, O_GROUP );

		addit(O_PROP + "." + "colname11", "The name of column 11.\n" +
		"\nThe default is last_update.\n", ocolname11, O_GROUP );

		addit(O_PROP + "." + "colvalue11", "The data type of column 11.\n" +
		"\nThe default is BIGINT.\n", ocolvalue11, O_GROUP );

		// The bound comes from ocolumns, so with "11" it gives orders.colnull1 to
		// orders.colnull11.
		for (int i=1;i<=Integer.parseInt(ocolumns);i++)
		{
			// Uses the O_GROUP label so the nullability entries sit with the other orders keys.
			addit(O_PROP + "." + "colnull"+i,"Column "+ i +" nullability : "+ NOTNULL +".\n", NOTNULL,  O_GROUP );
		}
	//Order Table layout ends

	//Order_Item Table layout;

		addit(OI_PROP + "." + "#columns", "The number of columns in the order_item table.\n" +
		"\nThe default is 10.\n", oicolumns, OI_GROUP );

		// The order_item block follows the same sequence of count, pairs and loop.
		addit(OI_PROP + "." + "colname1", "The name of column 1.\n" +
		"\nThe default is orditem_id.\n", oicolname1, OI_GROUP );

		addit(OI_PROP + "." + "colvalue1", "The data type of column 1.\n" +
		"\nThe default is BIGINT.\n", oicolvalue1, OI_GROUP );

		addit(OI_PROP + "." + "colname2", "The name of column 2.\n" +
		"\nThe default is shopper_id.\n", oicolname2, OI_GROUP );

		addit(OI_PROP + "." + "colvalue2", "The data type of column 2.\n" +
		"\nThe default is BIGINT.\n", oicolvalue2, OI_GROUP );

		addit(OI_PROP + "." + "colname3", "The name of column 3.\n" +
		"\nThe default is merchant_id.\n", oicolname3, OI_GROUP );

		addit(OI_PROP + "." + "colvalue3", "The data type of column 3.\n" +
		"\nThe default is BIGINT.\n", oicolvalue3, OI_GROUP );

		addit(OI_PROP + "." + "colname4", "The name of column 4.\n" +
		"\nThe default is order_id.\n", oicolname4, OI_GROUP );

		addit(OI_PROP + "." + "colvalue4", "The data type of column 4.\n" +
		"\nThe default is BIGINT.\n", oicolvalue4, OI_GROUP );

		addit(OI_PROP + "." + "colname5", "The name of column 5.\n" +
		"\nThe default is product_id.\n", oicolname5, OI_GROUP );

		addit(OI_PROP + "." + "colvalue5", "The data type of column 5.\n" +
		"\nThe default is BIGINT.\n", oicolvalue5, OI_GROUP );

		addit(OI_PROP + "." + "colname6", "The name of column 6.\n" +
		"\nThe default is orditem_quantity.\n", oicolname6, OI_GROUP );

		addit(OI_PROP + "." + "colvalue6", "The data type of column 6.\n" +
		"\nThe default is INT.\n", oicolvalue6, OI_GROUP );

		addit(OI_PROP + "." + "colname7", "The name of column 7.\n" +
		"\nThe default is orditem_total.\n", oicolname7, OI_GROUP );

		// The money type again, with the help text repeating the literal NUMERIC(20,3).
		addit(OI_PROP + "." + "colvalue7", "The data type of column 7.\n" +
		"\nThe default is NUMERIC(20,3).\n", oicolvalue7, OI_GROUP );

		addit(OI_PROP + "." + "colname8", "The name of column 8.\n" +
		"\nThe default is orditem_cost.\n", oicolname8, OI_GROUP );

		addit(OI_PROP + "." + "colvalue8", "The data type of column 8.\n" +
		"\nThe default is NUMERIC(20,3).\n", oicolvalue8, OI_GROUP );

		addit(OI_PROP + "." + "colname9", "The name of column 9.\n" +
		"\nThe default is date_hour.\n", oicolname9, OI_GROUP );

		addit(OI_PROP + "." + "colvalue9", "The data type of column 9.\n" +
		"\nThe default is BIGINT.\n", oicolvalue9, OI_GROUP );

		addit(OI_PROP + "." + "colname10", "The name of column 10.\n" +
		"\nThe default is last_update.\n", oicolname10, OI_GROUP );

		addit(OI_PROP + "." + "colvalue10", "The data type of column 10.\n" +
		"\nThe default is BIGINT.\n", oicolvalue10, OI_GROUP );

		// Runs 10 times with oicolumns = "10".
		for (int i=1;i<=Integer.parseInt(oicolumns);i++)
		{
			// Produces order_item.colnull1 through order_item.colnull10, all NOT NULL.
			addit(OI_PROP + "." + "colnull"+i,"Column "+ i +" nullability : "+ NOTNULL +".\n", NOTNULL,  OI_GROUP );
		}
	//Order_Item Table layout ends

	//Shopper_Map Table layout;

		addit(SM_PROP + "." + "#columns", "The number of columns in the shopper_map table.\n" +
		"\nThe default is 6.\n", smcolumns, SM_GROUP );

		// The shopper_map block is registered last, with six columns.
		addit(SM_PROP + "." + "colname1", "The name of column 1.\n" +
		"\nThe default is shopper_id.\n", smcolname1, SM_GROUP );

		addit(SM_PROP + "." + "colvalue1", "The data type of column 1.\n" +
		"\nThe default is BIGINT.\n", smcolvalue1, SM_GROUP );

		addit(SM_PROP + "." + "colname2", "The name of column 2.\n" +
		"\nThe default is alias_identifier.\n", smcolname2, SM_GROUP );

		addit(SM_PROP + "." + "colvalue2", "The data type of column 2.\n" +
		"\nThe default is VARCHAR(255).\n", smcolvalue2, SM_GROUP );

		addit(SM_PROP + "." + "colname3", "The name of column 3.\n" +
		"\nThe default is alias_value.\n", smcolname3, SM_GROUP );

		addit(SM_PROP + "." + "colvalue3", "The data type of column 3.\n" +
		"\nThe default is VARCHAR(255).\n", smcolvalue3, SM_GROUP );

		addit(SM_PROP + "." + "colname4", "The name of column 4.\n" +
		"\nThe default is alias_validity.\n", smcolname4, SM_GROUP );

		// Help text BIGINT matches smcolvalue4.
		addit(SM_PROP + "." + "colvalue4", "The data type of column 4.\n" +
		"\nThe default is BIGINT.\n", smcolvalue4, SM_GROUP );

		addit(SM_PROP + "." + "colname5", "The name of column 5.\n" +
		"\nThe default is session_id.\n", smcolname5, SM_GROUP );

		addit(SM_PROP + "." + "colvalue5", "The data type of column 5.\n" +
		"\nThe default is VARCHAR(255).\n", smcolvalue5, SM_GROUP );

		addit(SM_PROP + "." + "colname6", "The name of column 6.\n" +
		"\nThe default is last_update.\n", smcolname6, SM_GROUP );

		// Last name/type entry in initTheVector. Only the shopper_map nullability loop follows.
		addit(SM_PROP + "." + "colvalue6", "The data type of column 6.\n" +
		"\nThe default is BIGINT.\n", smcolvalue6, SM_GROUP );

		// Runs 6 times with smcolumns = "6".
		for (int i=1;i<=Integer.parseInt(smcolumns);i++)
		{
			// Produces shopper_map.colnull1 through shopper_map.colnull6, which ends registration.
			addit(SM_PROP + "." + "colnull"+i,"Column "+ i +" nullability : "+ NOTNULL +".\n", NOTNULL,  SM_GROUP );
		}
	//Shopper_Map Table layout ends

}

} //class ends here
