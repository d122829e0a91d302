package com.talberel.service.module.im.service;

parcelable Message;
