package kr.co.renrilio.lib.maap.object;

import java.util.ArrayList;

/**
 * The InLine element: impression, creatives, ad system, ad title, description and category.
 * creatives is null until initCreativesObject runs, and initCreativeObject drops the creative
 * before that.
 */
public class InLineObject {
    ImpressionObject impressionObject;
    ArrayList<CreativeObject> creatives;
    String adSystem, adTitle, description, category;

    public void initImpression(String id){
        impressionObject = new ImpressionObject(id);
    }

    public ImpressionObject getImpressionObject(){
        return impressionObject;
    }

    public void initCreativesObject(){
        creatives = new ArrayList<CreativeObject>();
    }

    public void initCreativeObject(String adId){
        if(creatives != null){
            creatives.add(new CreativeObject(adId));
        }
    }

    /**
     * Throws for a position out of range or before initCreativesObject.
     */
    public CreativeObject getCreativeObject(int position){
        return creatives.get(position);
    }

    public void setAdSystem(String adSystem){
        this.adSystem = adSystem;
    }

    public String getAdSystem(){
        return adSystem;
    }

    public void setAdTitle(String adTitle){
        this.adTitle = adTitle;
    }

    public String getAdTitle(){
        return adTitle;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return description;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public String getCategory(){
        return category;
    }
}
