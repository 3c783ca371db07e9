package com.se.iotbridge.historization.storage;

import com.se.iotbridge.historization.storage.dto.ClearRequestDTO;
import com.se.iotbridge.historization.storage.dto.ClearResultDTO;
import com.se.iotbridge.historization.storage.dto.CreateDTO;
import com.se.iotbridge.historization.storage.dto.CreationResultDTO;
import com.se.iotbridge.historization.storage.dto.DeleteDTO;
import com.se.iotbridge.historization.storage.dto.FetchDTO;
import com.se.iotbridge.historization.storage.dto.FetchResultDTO;
import com.se.iotbridge.historization.storage.dto.InsertDTO;
import com.se.iotbridge.historization.storage.dto.InsertResultDTO;

import io.vertx.core.Future;

import java.util.List;

/**
 * Interface which interacts with the underlying time series storage provider
 * 
 */
public interface ITimeSeriesStorage {

    /**
     * Create Database
     *
     * @param createDTO dto which is used to create Database 
     * @param isUpdateMode true if the database already exists
     * @return CreationResultDTO/Future
     */
    Future<CreationResultDTO> createTimeSeriesDB(final CreateDTO createDTO, final boolean isUpdateMode);

    /**
     * In case some database file creations failed and caused the parent folder creation; then if there is a map of forumId related with that folder, this forumId except the first will be rolledback
     *
     * @param groupId group whose database creation map is rolled back
     */
    void rollbackDatabaseCreationMap(String groupId);

    /**
     * Insert Data
     *
     * @param insertDTO dto which is used to insert Data
     * @return InsertResultDTO
     */
    Future<InsertResultDTO> insertData(final InsertDTO insertDTO);

    /**
     * Fetch Data
     *
     * @param fetchDTO dto which is used to fetch Data
     * @return FetchResultDTO
     */
    Future<FetchResultDTO> fetchData(final FetchDTO fetchDTO);

    /**
     * Delete Database
     *
     * @param deleteDTO dto which is used to delete Database
     * @return Future containing a list containing the file names that may or may not exist,
     * if the deletion has succeeded for all files will be null or empty.
     */
    Future<List<String>> deleteDatabase(final DeleteDTO deleteDTO);

    /**
     * Clear All Buffers
     *
     * @param clearRequestDTO dto which is used to clear all buffers
     * @return Result of the operation
     */
    public ClearResultDTO clearAll(final ClearRequestDTO clearRequestDTO);

}
