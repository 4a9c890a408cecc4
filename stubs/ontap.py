#!/usr/bin/env python3
"""Stand-in for the NetApp ONTAP cluster that NCS drives, written from the service's own calls.

`ontap.py serve USER PASSWORD` answers the REST API on 127.0.0.1:80 (basic auth);
`ontap.py cli` is the program sshd runs for the CLI account (the command comes in SSH_ORIGINAL_COMMAND).
Both keep one JSON state, which stubs/start resets from stubs/ontap-seed.json.
"""
import base64
import fcntl
import json
import os
import re
import sys
import uuid
from contextlib import contextmanager
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STATE = "/tmp/ncs-ontap/state.json"
NO_ENTRIES = "There are no entries matching your query."


class Failed(Exception):
    pass


class Literal(str):
    """A value given in double quotes: the CLI reads it as it is, a "*" in it matching no other name."""


@contextmanager
def state():
    with open(STATE, "r+") as f:
        fcntl.flock(f, fcntl.LOCK_EX)
        data = json.load(f)
        yield data
        f.seek(0)
        f.truncate()
        json.dump(data, f, indent=1)


def svm_named(s, name):
    for svm in s["svms"].values():
        if svm["name"] == name:
            return svm
    raise Failed('Vserver "%s" does not exist.' % name)


# ---- CLI ----

def ask(prompt):
    sys.stdout.write(prompt)
    sys.stdout.flush()
    return sys.stdin.readline().rstrip("\n")


def cifs_create(s, o):
    svm = svm_named(s, o["vserver"])
    if svm["cifs_server"]:
        raise Failed('A CIFS server already exists for Vserver "%s".' % svm["name"])
    svm["cifs_server"], svm["workgroup"] = o["cifs-server"], o["workgroup"]
    for share in ("admin$", "c$", "ipc$"):
        svm["shares"].setdefault(share, [])


def cifs_show(s, o):
    svm = svm_named(s, o["vserver"])
    if not svm["cifs_server"]:
        raise Failed('CIFS server for Vserver "%s" does not exist.' % svm["name"])
    print("Vserver: %s\nCIFS Server NetBIOS Name: %s\nWorkgroup Name: %s\nAdministrative Status: up"
          % (svm["name"], svm["cifs_server"], svm["workgroup"]))


# The two commands that ask for a password check their row first, and ask only then.
def local_user_create(s, o, passwords):
    svm = svm_named(s, o["vserver"])
    if not svm["cifs_server"]:
        raise Failed('CIFS server for Vserver "%s" does not exist.' % svm["name"])
    if o["user-name"] in svm["local_users"]:
        raise Failed('duplicate entry: local user "%s" already exists.' % o["user-name"])
    first, second = passwords()
    if first != second:
        raise Failed("The passwords do not match.")
    svm["local_users"][o["user-name"]] = first


def local_user_set_password(s, o, passwords):
    svm = svm_named(s, o["vserver"])
    if o["user-name"] not in svm["local_users"]:
        raise Failed('local user "%s" does not exist.' % o["user-name"])
    first, second = passwords()
    if first != second:
        raise Failed("The passwords do not match.")
    svm["local_users"][o["user-name"]] = first


def local_user_show(s, o):
    svm = svm_named(s, o["vserver"])
    users = [u for u in svm["local_users"] if wildcard(o.get("user-name", "*")) or o["user-name"] == u]
    if not users:
        return print(NO_ENTRIES)
    print("Vserver      User Name                   Account Disabled\n"
          "------------ --------------------------- ----------------")
    for user in users:
        print("%-12s %-27s false" % (svm["name"], user))


def local_user_delete(s, o):
    svm = svm_named(s, o["vserver"])
    name = o["user-name"]
    if wildcard(name):
        deleted = list(svm["local_users"])
        if not deleted:
            return print(NO_ENTRIES)
        svm["local_users"].clear()
        print("\nVserver: %s\nQuery: -user-name *\n\nEach local user of the Vserver that matches the query is deleted."
              "\n\nSummary\n-------\n%d local users deleted." % (svm["name"], len(deleted)))
        return print("\n".join(deleted))
    if name not in svm["local_users"]:
        raise Failed('local user "%s" does not exist.' % name)
    del svm["local_users"][name]


def share_show(s, o):
    svms = [svm["name"] for svm in s["svms"].values() if o["share-name"] in svm["shares"]]
    if not svms:
        return print(NO_ENTRIES)
    print("Vserver        Share         Path\n-------------- ------------- ----------------")
    for name in svms:
        print("%-14s %-13s /%s" % (name, o["share-name"], o["share-name"]))


def share_acl(s, o):
    svm = svm_named(s, o["vserver"])
    if o["share"] not in svm["shares"]:
        raise Failed('share "%s" does not exist on Vserver "%s".' % (o["share"], svm["name"]))
    return svm["shares"][o["share"]]


def access_control_create(s, o):
    acl = share_acl(s, o)
    if o["user-or-group"] in acl:
        raise Failed("duplicate entry")
    acl.append(o["user-or-group"])


def access_control_delete(s, o):
    acl = share_acl(s, o)
    if o["user-or-group"] not in acl:
        raise Failed("entry doesn't exist")
    acl.remove(o["user-or-group"])


COMMANDS = {
    "cifs create": cifs_create,
    "cifs show": cifs_show,
    "cifs users-and-groups local-user create": local_user_create,
    "cifs users-and-groups local-user set-password": local_user_set_password,
    "cifs users-and-groups local-user show": local_user_show,
    "cifs users-and-groups local-user delete": local_user_delete,
    "cifs share show": share_show,
    "cifs share access-control create": access_control_create,
    "cifs share access-control delete": access_control_delete,
}
PROMPTS = {
    local_user_create: ("Enter the password: ", "Confirm the password: "),
    local_user_set_password: ("Enter the new password: ", "Confirm the new password: "),
}


def wildcard(value):
    return value == "*" and not isinstance(value, Literal)


def cli(command):
    # words are split at blanks; a value in double quotes is one word, taken literally
    words = [Literal(m[1]) if m[1] is not None else m[2] for m in re.finditer(r'"([^"]*)"|(\S+)', command)]
    if words[:1] == ["vserver"]:
        words = words[1:]
    verb = []
    while words and not words[0].startswith("-"):
        verb.append(words.pop(0))
    options = {}
    while words:
        key = words.pop(0)
        if isinstance(key, Literal) or not key.startswith("-") or not words:
            print('Error: "%s" was not expected. Please specify -fieldname first.' % key)
            return 1
        options[key[1:]] = words.pop(0)
    if "user" in options:
        options["user-name"] = options.pop("user")
    run = COMMANDS.get(" ".join(verb))
    if run is None:
        print('Error: "%s" is not a recognized command' % " ".join(verb))
        return 1
    try:
        extra = [lambda: [ask(prompt) for prompt in PROMPTS[run]]] if run in PROMPTS else []
        with state() as s:
            run(s, options, *extra)
    except (Failed, KeyError) as e:
        print("Error: command failed: %s" % (e if isinstance(e, Failed) else "missing option -%s" % e.args[0]))
        return 1
    return 0


# ---- REST API ----

def volume_view(s, key):
    volume = s["volumes"][key]
    view = {"uuid": key, "name": volume["name"],
            "svm": {"uuid": volume["svm"], "name": s["svms"][volume["svm"]]["name"]},
            "space": {"size": volume["size"], "available": volume["size"] - volume["used"], "used": volume["used"]}}
    if volume["qos_policy"] in s["policies"]:
        view["qos"] = {"policy": {"uuid": volume["qos_policy"], "name": s["policies"][volume["qos_policy"]]["name"]}}
    return view


def policy_view(s, key):
    policy = s["policies"][key]
    return {"uuid": key, "name": policy["name"], "svm": {"uuid": policy["svm"], "name": s["svms"][policy["svm"]]["name"]},
            "fixed": policy["fixed"]}


def records(items):
    items = list(items)
    return {"records": items, "num_records": len(items)}


def listing(views, query):
    def field(view, dotted):
        for key in dotted.split("."):
            view = view.get(key) if isinstance(view, dict) else None
        return view

    return records({"uuid": v["uuid"], "name": v["name"]} for v in views
                   if all(str(field(v, key)) == wanted for key, wanted in query.items()))


def error(status, message):
    return status, {"error": {"message": message, "code": str(status)}}


def set_limits(policy, fixed):
    policy["fixed"] = {key: int(fixed[key]) for key in ("max_throughput_iops", "max_throughput_mbps")}


def rest(s, method, path, query, body):
    match method, path:
        case "GET", ["storage", "volumes"]:
            return 200, listing((volume_view(s, key) for key in s["volumes"]), query)
        case _, ["storage", "volumes", key] if key not in s["volumes"]:
            return error(404, 'volume "%s" does not exist' % key)
        case "GET", ["storage", "volumes", key]:
            return 200, volume_view(s, key)
        case "PATCH", ["storage", "volumes", key]:
            policy = body["qos"]["policy"]["uuid"]
            if policy not in s["policies"]:
                return error(400, 'QoS policy "%s" does not exist' % policy)
            s["volumes"][key]["qos_policy"] = policy
            return 200, {}
        case "GET", ["storage", "qos", "policies"]:
            return 200, listing((policy_view(s, key) for key in s["policies"]), query)
        case "POST", ["storage", "qos", "policies"]:
            if any(p["name"] == body["name"] for p in s["policies"].values()):
                return error(409, 'duplicate entry: QoS policy "%s" already exists' % body["name"])
            if body["svm"]["uuid"] not in s["svms"]:
                return error(400, 'svm "%s" does not exist' % body["svm"]["uuid"])
            key = str(uuid.uuid4())
            s["policies"][key] = {"name": body["name"], "svm": body["svm"]["uuid"]}
            set_limits(s["policies"][key], body["fixed"])
            return 201, records([{"uuid": key, "name": body["name"]}])
        case _, ["storage", "qos", "policies", key] if key not in s["policies"]:
            return error(404, 'QoS policy "%s" does not exist' % key)
        case "GET", ["storage", "qos", "policies", key]:
            return 200, policy_view(s, key)
        case "PATCH", ["storage", "qos", "policies", key]:
            set_limits(s["policies"][key], body["fixed"])
            return 200, {}
        case "DELETE", ["storage", "qos", "policies", key]:
            del s["policies"][key]
            for volume in s["volumes"].values():
                if volume["qos_policy"] == key:
                    volume["qos_policy"] = None
            return 200, {}
        case "GET", ["svm", "svms"]:
            return 200, listing(({"uuid": key, "name": svm["name"]} for key, svm in s["svms"].items()), query)
        case "GET", ["protocols", "cifs", "shares", key, *_] if key not in s["svms"]:
            return error(404, 'svm "%s" does not exist' % key)
        case "GET", ["protocols", "cifs", "shares", key]:
            svm = {"uuid": key, "name": s["svms"][key]["name"]}
            return 200, records({"name": name, "svm": svm} for name in s["svms"][key]["shares"])
        case "GET", ["protocols", "cifs", "shares", key, share, "acls"]:
            if share not in s["svms"][key]["shares"]:
                return error(404, 'share "%s" does not exist' % share)
            return 200, records({"user_or_group": user, "type": "windows", "permission": "full_control"}
                                for user in s["svms"][key]["shares"][share])
    return error(404, "no such API: %s /api/%s" % (method, "/".join(path)))


class Api(BaseHTTPRequestHandler):
    token = None

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path.strip("/").split("/")
        if self.headers.get("Authorization") != "Basic " + self.token:
            status, answer = error(401, "not authorized")
        elif path[0] != "api":
            status, answer = error(404, "no such path")
        else:
            length = int(self.headers.get("Content-Length") or 0)
            body = json.loads(self.rfile.read(length) or "{}")
            query = {key: values[0] for key, values in parse_qs(url.query).items()}
            try:
                with state() as s:
                    status, answer = rest(s, self.command, path[1:], query, body)
            except (KeyError, TypeError, ValueError) as e:
                status, answer = error(400, "invalid request body: %r" % e)
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PATCH = do_DELETE = handle_any


if __name__ == "__main__":
    if sys.argv[1] == "serve":
        Api.token = base64.b64encode(("%s:%s" % (sys.argv[2], sys.argv[3])).encode()).decode()
        ThreadingHTTPServer(("127.0.0.1", 80), Api).serve_forever()
    else:
        sys.exit(cli(os.environ.get("SSH_ORIGINAL_COMMAND", "")))
