/*
 * Describes one hypermedia link. It holds a target href and relation, plus a templated flag, media
 * type, method and profile that default to false or empty strings. Setters return the same object,
 * so a link can be built in one chained expression after the two-argument constructor. equals
 * compares all six fields.
 */
package oracle.ralbevex.rest.standard.beans;

public class LinkDescriptionObject {

    private String href = "";
    private String rel = "";
    private boolean templated = false;
    private String mediaType = "";
    private String method = "";
    private String profile = "";
    public static final String ASSET_REFERENCE = "assetReference";

    public String getHref(){
        return href;
    }
    public String getRel(){
        return rel;
    }
    public boolean isTemplated(){
        return templated;
    }
    public String getMediaType(){
        return mediaType;
    }
    public String getMethod(){
        return method;
    }
    public String getProfile(){
        return profile;
    }

    public LinkDescriptionObject setHref(String href) {
        this.href = href;
        return this;
    }
    public LinkDescriptionObject setRel(String rel) {
        this.rel =rel;
        return this;
    }
    public LinkDescriptionObject setTemplated(boolean temp) {
        this.templated = temp;
        return this;
    }
    public LinkDescriptionObject setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }
    public LinkDescriptionObject setMethod(String method) {
        this.method = method;
        return this;
    }
    public LinkDescriptionObject setProfile(String profile) {
        this.profile = profile;
        return this;
    }

    /**
     * This is the only constructor, so href and rel are always supplied; passing null for either
     * replaces the empty-string default.
     */
    public LinkDescriptionObject(String href, String rel){
        this.href = href;
        this.rel = rel;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof LinkDescriptionObject){
            LinkDescriptionObject linkObj = (LinkDescriptionObject)object;
            // Each comparison calls equals on this object's string, so a null field here throws
            // NullPointerException, while a null field on the other object just gives false.
            return  (  ( this.href.equals(linkObj.getHref()))
                    && (this.rel.equals(linkObj.getRel()))
                    && (this.templated == linkObj.isTemplated())
                    && (this.mediaType.equals(linkObj.getMediaType()))
                    && (this.method.equals(linkObj.getMethod()))
                    && (this.profile.equals(linkObj.getProfile())));
        }
        return false;
    }

}
