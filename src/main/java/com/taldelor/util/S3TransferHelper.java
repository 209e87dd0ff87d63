/*
 * Lazily builds and caches, per helper instance, three linked objects: a Cognito credentials
 * provider, an S3 client signed by it, and a TransferUtility bound to that client and the
 * AwsConfig default bucket. Each later getter call reuses the first objects. Regions come from
 * AwsConfig and optional endpoints from manifest meta-data. The helper also copies a content Uri
 * into a private file for upload, and fills a map with a transfer's id, progress and state for
 * display.
 */
package com.taldelor.util;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

public class S3TransferHelper {
    private CognitoCachingCredentialsProvider credentialsProvider;
    private AmazonS3Client s3Client;
    private TransferUtility transferUtility;

    private CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        // Built once; Context arguments on later calls are ignored, and Regions.fromName throws if
        // the configured region name is unknown.
        if (credentialsProvider == null) {
            // The Cognito endpoint is a setting (manifest meta-data COGNITO_ENDPOINT).
            AmazonCognitoIdentityClient identityClient =
                    new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
            identityClient.setRegion(Region.getRegion(Regions.fromName(AwsConfig.COGNITO_REGION)));
            String cognitoEndpoint = NumberFormatUtils.getMetaData(context, "COGNITO_ENDPOINT");
            if (cognitoEndpoint != null) {
                identityClient.setEndpoint(cognitoEndpoint);
            }
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(), null,
                    "YOUR_COGNITO_IDENTITY_POOL_ID",
                    null, null, identityClient, null);
        }
        return credentialsProvider;
    }

    public AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(
                getCredentialsProvider(context.getApplicationContext()));
            s3Client.setRegion(Region.getRegion(Regions.fromName(AwsConfig.S3_REGION)));
            // The S3 endpoint is a setting (manifest meta-data S3_ENDPOINT), addressed path style:
            // <endpoint>/<bucket>/<key>.
            String s3Endpoint = NumberFormatUtils.getMetaData(context, "S3_ENDPOINT");
            // Without S3_ENDPOINT the client keeps the endpoint chosen by setRegion and its
            // default addressing.
            if (s3Endpoint != null) {
                s3Client.setEndpoint(s3Endpoint);
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return s3Client;
    }

    public TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            transferUtility = TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .s3Client(getS3Client(context.getApplicationContext()))
                    .defaultBucket(AwsConfig.S3_BUCKET)
                    .build();
        }
        return transferUtility;
    }

    /**
     * Divides by 1024 once per unit and returns the first value below 512, with two decimals. For
     * example, 3,000,000 bytes gives 2929.69 KB, which is not below 512, and then 2.86 MB. Inputs
     * under one kilobyte still show in KB, so 100 becomes 0.10 KB. Values of 512 TB or more fall
     * through to an empty string.
     */
    public String formatBytes(final long v) {
        final String[] units = {"KB", "MB", "GB", "TB"};
        double result = v;
        for (int i = 0; i < units.length; i++) {
            result = result / 1024.0;
            if (result < 512) {
                return String.format("%.2f", result) + " " + units[i];
            }
        }
        return "";
    }

    /**
     * Copies the Uri's bytes into a new randomly named file under the app-private SampleImagesDir.
     * Both streams are closed by try-with-resources even if copying fails, and I/O errors
     * propagate to the caller.
     */
    public File copyUriToFile(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File dir = context.getDir("SampleImagesDir", Context.MODE_PRIVATE);
            File f = new File(dir, UUID.randomUUID().toString());
            f.createNewFile();
            try (OutputStream out = new FileOutputStream(f)) {
                byte buf[] = new byte[2046];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            return f;
        }
    }

    public void putTaskInfo(Map<String, Object> mp, TransferObserver observer, boolean checked) {
        // Percent is computed in double and truncated, e.g. 1,536 of 4,096 bytes gives 37.5 and
        // then 37; with a zero total and nothing transferred, 0/0 is NaN, which the cast turns
        // into 0.
        double progress = (double) observer.getBytesTransferred() * 100 / observer.getBytesTotal();
        int per = (int) progress;
        // The same keys are overwritten on each call, so one map per transfer can be refreshed in
        // place.
        mp.put("id", observer.getId());
        mp.put("checked", checked);
        mp.put("fileName", observer.getAbsoluteFilePath());
        mp.put("progress", per);
        mp.put("bytes", formatBytes(observer.getBytesTransferred())
                + "/" + formatBytes(observer.getBytesTotal()));
        mp.put("state", observer.getState());
        mp.put("percentage", per + "%");
    }
}
