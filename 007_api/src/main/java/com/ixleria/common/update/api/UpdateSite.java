package com.ixleria.common.update.api;

public class UpdateSite {
}
