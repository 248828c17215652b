/*
 * Provides an in-memory Google Drive credential store for the Google API client, keeping one value
 * under the key "user". The value is seeded from the first refresh token in the provider's account
 * store after Base64 decoding, and save writes it back Base64-encoded. Failures in either
 * direction are logged, not thrown.
 */
package com.solvalio.pdfStudio.cloud;

import com.google.api.client.util.store.AbstractMemoryDataStore;
import com.google.api.client.util.store.DataStoreFactory;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.Base64Encoder;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

class DriveDataStore<V extends Serializable> extends AbstractMemoryDataStore<V> {
	
	private StorageProvider provider;

	DriveDataStore(DataStoreFactory dataStoreFactory, String id, StorageProvider provider) {
		super(dataStoreFactory, id);
		this.provider = provider;
		
		try {
			List<String> refreshTokens = this.provider.getAccountStore().getRefreshTokens(CloudAccountStore.CloudService.GoogleDrive);
			// Only the first stored token is used; with none, the map stays empty.
			if (refreshTokens.size() > 0) {
				byte[] refreshToken = Base64Encoder.decode(refreshTokens.get(0).getBytes());
				keyValueMap.put("user", refreshToken);
			}
		} catch (Throwable t) {
			Logger.log(t);
		}
	}

	@Override
	public void save() throws IOException {
		try {
			provider.getAccountStore().addRefreshToken(CloudAccountStore.CloudService.GoogleDrive, encodedData());
		} catch (Throwable t) {
			Logger.log(t);
		}
	}
	
	public String encodedData() {
		return Base64Encoder.encode((byte[])keyValueMap.get("user"), true);
	}
}
