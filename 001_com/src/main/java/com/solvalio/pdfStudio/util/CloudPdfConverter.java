/*
 * Converts a local file to PDF through a cloud service. It gets temporary credentials from
 * Cognito, uploads the file to S3 under a fresh id, posts a conversion request over HTTP, then
 * polls a queue endpoint with that id until it reports success, error, timeout or the dialog stops
 * running. On success it downloads the result from S3 and opens it as a PdfDocumentReader.
 * convertToPdf runs this chain on a SwingWorker that starts when the progress dialog opens, then
 * waits on the worker for the result. The ConversionType given to the constructor picks the
 * endpoint that receives the request.
 */
package com.solvalio.pdfStudio.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.json.simple.JSONObject;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.exception.SdkClientException;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.cognitoidentity.CognitoIdentityClient;
import software.amazon.awssdk.services.cognitoidentity.model.GetCredentialsForIdentityRequest;
import software.amazon.awssdk.services.cognitoidentity.model.GetCredentialsForIdentityResponse;
import software.amazon.awssdk.services.cognitoidentity.model.GetIdRequest;
import software.amazon.awssdk.services.cognitoidentity.model.GetIdResponse;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.S3Exception;

public class CloudPdfConverter {
	/**
	 * Built anew by each doConvert call from fresh upload credentials and closed when that call
	 * ends; uploadFile and downloadFile receive it as an argument.
	 */
	private S3Client s3Client;
	/**
	 * One client is reused for both the conversion request and every polling request.
	 */
	private OkHttpClient httpClient = new OkHttpClient();
	
	//credentials box
	private static final String IDENTITY_POOL_ID = "us-west-2:00000000-0000-0000-0000-000000000000";
	/**
	 * Names the bucket used for both upload and download, and also serves as the key string that
	 * buildAuthToken passes to TripleDesCipher.decrypt.
	 */
	private static final String BUCKET_NAME = "pdf-online-temp-storage";
	/**
	 * Read only by buildAuthToken, which rejoins its "-" separated pieces before decrypting.
	 */
	private static final String API_TOKEN = "VJnYiOA7oG-1r85b61VwEu-xzYXCrbvIRL-HbEpuMWM41o";
	
	/**
	 * 2 * 60 * 1000 = 120000 ms, the limit on polling in pollConversionResult, counted from after
	 * its initial 4 s wait.
	 */
	private static final int TIMEOUT_MILLIS = 2 * 60 * 1000;
	
	private ConversionType conversionType;
	
	/**
	 * Picks the endpoint in submitConversionRequest; with a null type no URL is chosen, so no
	 * request is posted and polling still runs.
	 */
	public static enum ConversionType {
		FORM_DETECT,
		CAD_TO_PDF
		;
	}

	public CloudPdfConverter(ConversionType conversionType) {
		this.conversionType = conversionType;
	}

	/**
	 * Exceptions from the worker arrive wrapped in ExecutionException and are turned into
	 * PDFException here. The method returns null when polling yields no result key.
	 */
	public PdfDocumentReader convertToPdf(final File inFile, final ProgressDialog dialog) throws PDFException, IOException {		
		final SwingWorker<PdfDocumentReader, PdfDocumentReader> worker = new SwingWorker<PdfDocumentReader, PdfDocumentReader>() {

			@Override
			protected PdfDocumentReader doInBackground() throws Exception {
				try {
					return doConvert(inFile, dialog);
				} finally {
					dialog.dispose();
				}
			}
		};
		
		// The worker starts from windowOpened, so the dialog is already open before doInBackground
		// can dispose of it in its finally block.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				worker.execute();
			}
		});
		
		// Polling checks dialog.isRunning() on every pass and ends with no result once it turns
		// false.
		dialog.setCancelable(true);
		dialog.setVisible(true);
		
		try {
			return worker.get();
		} catch (InterruptedException | ExecutionException e) {
			// ExecutionException carries the exception thrown in doInBackground as its cause; an
			// SdkClientException whose message starts with the unknown-host text gets the
			// localized NoNetwork message instead.
			if (e.getCause() instanceof SdkClientException) {
				if (e.getCause().getMessage() != null &&
						e.getCause().getMessage().startsWith("Received an UnknownHostException")) { //$NON-NLS-1$
					throw new PDFException(Localizer.AnnotationStrings.getString("NoNetwork")); //$NON-NLS-1$
				}
			}
			
			// Every other failure, including an interrupted wait, keeps only the message of the
			// caught exception.
			throw new PDFException(e.getMessage()); 
		}
	}

	/**
	 * The steps must run in this order: credentials, client, upload, request, poll, download. The
	 * same id names the S3 folder, goes into the request as id and conversionId, and is the queue
	 * id that is polled. For example, an upload of plan.dwg goes to the key "<id>/plan.dwg".
	 */
	private PdfDocumentReader doConvert(File file, final ProgressDialog dialog) throws PDFException, IOException {
		final String id =  ColorUtil.formatId(ColorUtil.newId());
		final String keyName = id + "/" + file.getName();
		
		AwsCredentialsProvider upload_credentials = requestUploadCredentials(IDENTITY_POOL_ID, Region.US_WEST_2, dialog);

		s3Client = S3Client.builder()
                .credentialsProvider(upload_credentials)
                .region(Region.US_WEST_2)
                .build();

		// The finally block closes the S3 client whether the upload, request, poll or download
		// succeeds or throws.
		try {
			uploadFile(s3Client, BUCKET_NAME, keyName, file.getAbsolutePath(), dialog);

			submitConversionRequest(file, id, keyName, dialog);

			String s3Key = pollConversionResult(id, dialog);
			
			if (s3Key != null) {
				// The suffix is "pdf" without a dot, so the temporary name ends in digits followed
				// by "pdf".
				File flattened = File.createTempFile("cloudconv", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
				downloadFile(s3Client, BUCKET_NAME, s3Key, flattened.getAbsolutePath(), dialog);
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(flattened));
				try {
					// The stream is closed as soon as the reader's constructor returns or throws.
					return new PdfDocumentReader(in, null);
				} finally {
					in.close();
				}
			} 
			
			return null;
		} finally {
			s3Client.close();
		}
	}

	/**
	 * Makes two Cognito calls: getId turns the pool id into an identity id, and
	 * getCredentialsForIdentity returns a temporary access key, secret key and session token.
	 * These are wrapped in a static provider. The identity client is closed in finally, even when
	 * either call throws.
	 */
	private AwsCredentialsProvider requestUploadCredentials(String identity_pool_id, Region region, ProgressDialog dialog) {
		dialog.setProgress(0, "Requesting upload credentials"); //$NON-NLS-1$
		
    	CognitoIdentityClient identityClient = CognitoIdentityClient.builder()
                .region(region)
                .build();

        try {
			GetIdRequest getIdRequest = GetIdRequest.builder()
					.identityPoolId(identity_pool_id)
					.build();
			
			GetIdResponse getIdResponse = identityClient.getId(getIdRequest);
			String identityId = getIdResponse.identityId();
			
			// Obtain temporary cognito credentials associated with the identity
			GetCredentialsForIdentityRequest getCredentialsForIdentityRequest = GetCredentialsForIdentityRequest.builder()
					.identityId(identityId)
					.build();
			
			GetCredentialsForIdentityResponse getCredentialsForIdentityResponse = identityClient.getCredentialsForIdentity(getCredentialsForIdentityRequest);
		
			AwsCredentialsProvider provider = StaticCredentialsProvider.create(AwsSessionCredentials.create(getCredentialsForIdentityResponse.credentials().accessKeyId(),
					getCredentialsForIdentityResponse.credentials().secretKey(),
					getCredentialsForIdentityResponse.credentials().sessionToken()));
			dialog.setProgress(0, "Upload credentials obtained"); //$NON-NLS-1$
			
			return provider;
        } finally {
        	identityClient.close();
        }
	}

	/**
	 * Sends the whole file from its path with an empty metadata map. Only S3Exception is caught;
	 * other SDK client failures, such as an unknown host, propagate unlogged and reach the
	 * NoNetwork check in convertToPdf.
	 */
	private void uploadFile(S3Client s3Client, String bucketName, String keyName, String fileToUpload, ProgressDialog dialog){
        try {
			Map<String, String> metadata = new HashMap<>();
			s3Client.putObject(PutObjectRequest.builder()
					.bucket(bucketName)
					.key(keyName)
					.metadata(metadata)
					.build(),
					RequestBody.fromFile(
							new File(fileToUpload)
							));
			dialog.setProgress(0, "Successfully uploaded dwg"); //$NON-NLS-1$
        } catch (S3Exception e) {
        	// An S3Exception is logged here and rethrown, so doConvert stops before submitting
        	// the request.
        	Logger.logError(e);
        	throw e;
        }
    }
	
	/**
	 * Reads the whole object into memory, then writes it to the given path. IOException and
	 * S3Exception are logged and wrapped in RuntimeException, which convertToPdf then reports as a
	 * PDFException.
	 */
	private void downloadFile(S3Client s3Client, String bucketName, String keyName, String fileToDownload, ProgressDialog dialog) {
		try {
			// Get the content bytes
			byte[] content = s3Client.getObjectAsBytes(GetObjectRequest.builder()
					.key(keyName)
					.bucket(bucketName)
					.build()
					).asByteArray();
			
			File flattened = new File(fileToDownload);
			try (OutputStream writer = new FileOutputStream(flattened)) {
				writer.write(content);
			}
			dialog.setProgress(0, "Successfully downloaded pdf"); //$NON-NLS-1$		
        } catch (IOException | S3Exception e) {
        	Logger.logError(e);
        	throw new RuntimeException(e);
        }
	}
	

	/**
	 * Builds a body of the form
	 * {"files":[{"name":...,"id":...,"conversionId":...,"extension":"dwg","s3Key":...}]}. The
	 * extension is "dwg" for every file and both conversion types. The response body is closed
	 * without being read, so the outcome is learned only by polling.
	 */
	@SuppressWarnings("unchecked")
	private void submitConversionRequest(File file, String id, String key, final ProgressDialog dialog) throws IOException {
		String type = "dwg"; //$NON-NLS-1$

		JSONObject fileObj = new JSONObject();
		fileObj.put("name", file.getName()); //$NON-NLS-1$
		fileObj.put("id", id); //$NON-NLS-1$
		fileObj.put("conversionId", id); //$NON-NLS-1$
		fileObj.put("extension", type); //$NON-NLS-1$
		fileObj.put("s3Key", key); //$NON-NLS-1$

		String requestParams = "{\"files\":[" + fileObj.toJSONString() + "]}"; //$NON-NLS-1$ //$NON-NLS-2$

		com.squareup.okhttp.RequestBody formBody = com.squareup.okhttp.RequestBody.create(MediaType.parse("application/json"), requestParams); //$NON-NLS-1$
		
		String url = null;
		if (conversionType == ConversionType.CAD_TO_PDF){
			url = "https://conversion-api.example/production/cad-to-pdf"; //$NON-NLS-1$
		} else if (conversionType == ConversionType.FORM_DETECT){
			url = "https://conversion-api.example/production/form-field-detection"; //$NON-NLS-1$
		}
		
		if (url != null) {
			// The later post(formBody) call supplies the method and body that the request is sent
			// with.
			Request request = new Request.Builder().method("POST", null) //$NON-NLS-1$
			        .url(url)
			        .post(formBody)
			        .build();
	
			// Closing the body releases the connection back to the client.
			httpClient.newCall(request).execute().body().close();
	
			dialog.setProgress(0, "Converting"); //$NON-NLS-1$
		}
	}

	/**
	 * Waits 4 s, then loops: it sleeps 3 s and GETs the queue entry for the id with a Basic
	 * Authorization header. An empty reply, a missing status, "pending" or any unrecognized status
	 * leads to another poll. "error" throws PDFException with the raw reply, and "success" returns
	 * the file's s3Key. The method returns null on timeout, when the dialog stops running, or on
	 * success without a file object. With 120000 ms and a 3000 ms sleep there are at most about 40
	 * polls.
	 */
	private String pollConversionResult(String id, ProgressDialog dialog) throws PDFException, IOException {
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			// Not an issue
		}

		String s3Key;
		long startTime = System.currentTimeMillis();
		while (true) {
			// The deadline is checked before the 3 s sleep, so the last request can go out up to
			// about 3 s after the limit.
			if ((System.currentTimeMillis() - startTime < TIMEOUT_MILLIS) && dialog.isRunning()) {
				try {
					Thread.sleep(3000);
					String url = "https://queue-api.example/api/v1/sqs?queueId=" + id; //$NON-NLS-1$
		
					Request request = new Request.Builder().method("GET", null) //$NON-NLS-1$
					        .addHeader("Authorization", "Basic " + buildAuthToken()) //$NON-NLS-1$ //$NON-NLS-2$
					        .url(url)
					        .build();
		
					String result = httpClient.newCall(request).execute().body().string();
					if (!ColorUtil.isEmpty(result)) {
						JsonParser parser = new JsonParser();
						JsonObject rootObj = parser.parse(result).getAsJsonObject();
						JsonElement status = rootObj.get("status"); //$NON-NLS-1$
						if (status == null) {
							// continue adds no extra wait of its own; the next pass sleeps 3 s
							// before sending the next request.
							continue;
						}
						String statusVal = status.getAsString();
						dialog.setProgress(0, "Conversion " + statusVal); //$NON-NLS-1$
	
						if (ColorUtil.equalsIgnoreCase(statusVal, "pending")) { //$NON-NLS-1$
							continue;
						} else if (ColorUtil.equalsIgnoreCase(statusVal, "error")) { //$NON-NLS-1$
							// The thrown message includes the full JSON reply from the queue.
							throw new PDFException("error: " + result); //$NON-NLS-1$
						}
	
						if (ColorUtil.equalsIgnoreCase(statusVal, "success")) { //$NON-NLS-1$
							JsonElement fileJson = rootObj.get("file"); //$NON-NLS-1$
							// A success whose "file" is absent or not an object ends polling with
							// null, so doConvert returns null.
							if (!(fileJson instanceof JsonObject)){
								s3Key = null;
								break;
							}
							JsonObject fileObj = ((JsonObject) fileJson);
							// If the file object has no s3Key, get returns null and getAsString
							// throws NullPointerException, which leaves the loop through
							// doConvert.
							s3Key = fileObj.get("s3Key").getAsString(); //$NON-NLS-1$
							break;
						}
					}
				} catch (InterruptedException e) {
				}
			} else {
				s3Key = null;
				break;
			}
		}
		
		return s3Key;
	}

	/**
	 * Builds the Authorization value: it drops the "-" separators from API_TOKEN, appends "=", and
	 * decrypts the result with BUCKET_NAME as the key. If decryption fails,
	 * ColorUtil.nonNull(null) is used instead.
	 */
	private static String buildAuthToken() {
		StringBuilder builder = new StringBuilder();
		
		for (String s : API_TOKEN.split("-")) { //$NON-NLS-1$
			builder.append(s);
		}
		
		// The value this method returns follows "Basic " in the polling request's Authorization
		// header.
		builder.append("="); //$NON-NLS-1$
		
		try {
			return TripleDesCipher.decrypt(builder.toString(), BUCKET_NAME);
		} catch (Exception e) {
			return ColorUtil.nonNull(null);
		}
	}
}
