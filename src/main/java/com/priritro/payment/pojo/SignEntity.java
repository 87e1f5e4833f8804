package com.priritro.payment.pojo;

/**
 * A signing right of the user (an entry of the server's sign list).
 */
public class SignEntity {
}
