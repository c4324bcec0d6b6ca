package com.ixrarel.r6rfidservice.bean;

parcelable UHFTAGInfo;
