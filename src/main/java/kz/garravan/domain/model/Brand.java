/*
 * Car brand model filled by Gson from car_brand_id and car_brand_name, plus a plain priority
 * field.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class Brand implements Comparable<Brand> {
    @SerializedName("car_brand_id")
    private long brandId;
    @SerializedName("car_brand_name")
    private String brandName;
    private int priority;

    public Brand() {
    }

    public Brand(long brandId, String brandName, int priority) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.priority = priority;
    }

    /**
     * Orders brands alphabetically by name with case-sensitive String.compareTo, ignoring id and
     * priority. Both names must be non-null.
     */
    @Override
    public int compareTo(Brand o) {
        return brandName.compareTo(o.getBrandName());
    }

    public long getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getPriority() {
        return priority;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
