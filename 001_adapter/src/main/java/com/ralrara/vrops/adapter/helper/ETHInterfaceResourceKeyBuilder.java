/*
 * Builds resource keys of kind ETHInterface under RalraRaAdapter, identified by a serial and an
 * array id set through chained with-methods, and reads those two values back from existing keys.
 * Unlike the name-based builders, it writes its own identifier entries and checks each field as
 * getIdentifiers runs.
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.ArrayList;
import java.util.Collection;

public class ETHInterfaceResourceKeyBuilder extends ResourceKeyBuilder {
    public static final String ADAPTER_KIND     = "RalraRaAdapter";
    public static final String RESOURCE_KIND    = "ETHInterface";

    private String serial;
    private String arrayId;

    public ETHInterfaceResourceKeyBuilder(String resourceName) {
        super(resourceName);
    }

    public ETHInterfaceResourceKeyBuilder withSerial(String serial) {
        this.serial = serial;
        return this;
    }
    public ETHInterfaceResourceKeyBuilder withArrayId(String arrayId) {
        this.arrayId = arrayId;
        return this;
    }

    @Override
    protected Collection<ResourceIdentifierConfig> getIdentifiers() {
        // Serial is checked and added before ArrayId, so when both are missing the exception names
        // Serial. Both entries pass true as the third constructor argument.
        ArrayList<ResourceIdentifierConfig> identifierConfigs = new ArrayList<>();

        if(serial != null){
            identifierConfigs.add(new ResourceIdentifierConfig("Serial", serial, true));
        }else{
            throw new RuntimeException("Serial is a required field.");
        }
        if(arrayId != null){
            identifierConfigs.add(new ResourceIdentifierConfig("ArrayId", arrayId, true));
        }else{
            throw new RuntimeException("ArrayId is a required field.");
        }
        return identifierConfigs;
    }

    @Override
    protected String getResourceKind() {
        return RESOURCE_KIND;
    }

    @Override
    protected String getAdapterKind() {
        return ADAPTER_KIND;
    }

    /**
     * Matches the Serial key written in getIdentifiers; getArrayId likewise matches the ArrayId
     * entry.
     */
    public static String getSerial(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "Serial");
    }
    public static String getArrayId(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "ArrayId");
    }
}
