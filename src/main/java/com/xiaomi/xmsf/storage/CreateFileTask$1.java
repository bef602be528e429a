package com.xiaomi.xmsf.storage;

/**
 * Has no members and no behaviour.
 */
class CreateFileTask$1 {
}
