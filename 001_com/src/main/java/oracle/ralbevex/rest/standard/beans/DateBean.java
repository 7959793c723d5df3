/*
 * A date as written in REST JSON: the formatted time text plus the name of the time zone it was
 * formatted in. Jackson writes both through the getters.
 */
package oracle.ralbevex.rest.standard.beans;

public class DateBean {

    private String time;
    private String timezone;

    public DateBean(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
