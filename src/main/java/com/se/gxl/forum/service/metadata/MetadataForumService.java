package com.se.gxl.forum.service.metadata;

import com.se.gxl.forum.service.metadata.models.AbstractMetadata;

/**
 * Service that provide access to metadata information and details and useful
 * methods
 */
public class MetadataForumService {
    
    /**
     * Only static methods; this class is never instantiated.
     */
    private MetadataForumService(){        
    }

    /**
     * Given a metadata name, validate the provided value against that metadata
     *
     * @param metadataId The metadata name setted in the data source
     * @param value The value loaded from the component
     * @return true if the value complies with the metadata
     * @throws IllegalStateException if the metadata doesn't exist
     */
    public static boolean validateValue(String metadataId, Object value){

        // Retrieve the metadata involved
        final AbstractMetadata<?> metadataInvolved = MetadataDatabase.metadataMap.get(metadataId);
        
        // An unknown id is an error here, whereas getMetadata returns null for the same case.
        if (null == metadataInvolved){
            throw new IllegalStateException(String.format("Metadata %s does not exist", metadataId));
        }
        
        // Type mismatches come back as false from eval, not as an exception.
        return metadataInvolved.eval(value);
    }

    /**
     * Alows access to metadata through the id
     *
     * @param metadataId The metadata name setted in the data source
     * @return The metadata involved
     */
    public static AbstractMetadata<?> getMetadata(String metadataId){
        // Returns null when no metadata has this id.
        return MetadataDatabase.metadataMap.get(metadataId);
    }
    
    /**
     * Allows to remove metadata from the DB, if it exists. 
     * 
     * @param metadataId the ID of the metadata to remove.
     * @throws IllegalStateException if it was not possible to remove the metadata
     */
    public static void removeMetadata(final String metadataId){
        // Removing an id that is absent does nothing and throws nothing. The exception is only
        // raised if the map itself rejects the key.
        try{
            MetadataDatabase.metadataMap.remove(metadataId);
        }catch (ClassCastException | NullPointerException e){
            throw new IllegalStateException(String.format("Metadata %s does not exist", metadataId));
        }
    }
}
