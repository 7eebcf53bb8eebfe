#!/bin/sh
# Starts the stand-in tracking server (tokens on 127.0.0.1:2129, SOAP on 127.0.0.1:81) with its made-up data.
exec java "$(dirname "$0")/standin/TrackingServer.java" "$(dirname "$0")/data.txt"
