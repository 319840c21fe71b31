#!/bin/sh
# Stand-in for the OS shutdown / hibernate executable (m11.cfg OSShutdownerlet.ShutdownExe and HibernateExe).
# It never shuts anything down: it only appends the time and its arguments to a record file
# (SHUTDOWN_RECORD, default shutdown-record.txt in the working folder).
echo "$(date '+%Y-%m-%d %H:%M:%S') shutdown called with: $*" >> "${SHUTDOWN_RECORD:-shutdown-record.txt}"
