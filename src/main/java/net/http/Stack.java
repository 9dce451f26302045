package net.http;

import ad.loading.RequestSpec;

import java.io.IOException;

/**
 * Sends a request and returns the server's answer.
 */
public interface Stack {

    NetworkResponse execute(RequestSpec request) throws IOException;
}
