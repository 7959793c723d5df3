/*
 * Contract for enriching grouped request data and for looking up values, including geo-IP values,
 * by IP address.
 */
package COM.AldeNo.AnonymousData;

import java.util.Map;

public interface AnonymousDataManager
{
   Map<String, Object> enrich( Map<String, Map<String, Object>> data );

   Map<String, Object> getGeoIPMap( String ip );

   Object getGeoIPValue( String key, String ip );

   Object getValue( String source, String category, String key, String ip );
}
