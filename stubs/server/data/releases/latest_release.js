{"versioncode": 2, "file": "/app/releases/shangcheng-2.apk"}
