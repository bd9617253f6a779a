/*
 * Holds one car model's id and name, which Gson reads from car_model_id and car_model_name or
 * which the two-argument constructor sets directly. toString prints both values.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * Car model of a brand, as parsed by Gson from car_model_id and car_model_name (named like
 * Brand's keys).
 */
public class Model {
    @SerializedName("car_model_id")
    private long modelId;
    @SerializedName("car_model_name")
    private String modelName;

    /**
     * Gson can create instances through this constructor; modelId stays 0 and modelName null until
     * they are set.
     */
    public Model() {
    }

    public Model(long modelId, String modelName) {
        this.modelId = modelId;
        this.modelName = modelName;
    }

    public long getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public String toString() {
        return "Model{modelId=" + modelId + ", modelName='" + modelName + "'}";
    }
}
