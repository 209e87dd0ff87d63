package com.taldelor.util;

/**
 * AWS settings of {@link S3TransferHelper}: the regions and the bucket. The endpoints are manifest
 * meta-data (COGNITO_ENDPOINT, S3_ENDPOINT); without them the regions' own endpoints are used.
 */
public class AwsConfig {
    public static final String COGNITO_REGION = "us-east-1";
    public static final String S3_REGION = "us-east-1";
    public static final String S3_BUCKET = "example-bucket";
}
